/*
 * Stores request types in the requestTypes table through ORMLite. Each row carries localized text
 * codes, a form code and images. Display texts are resolved through Localization. isImplemented
 * checks once per instance whether formCode names a RequestsFormFragment.FormType constant and
 * caches the answer.
 */
package com.zalletra.services;

import android.support.annotation.Nullable;

import com.renleren.common.utils.Log;
import com.zalletra.requests.RequestsFormFragment;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import pt.beware.common.Localization;

@DatabaseTable(tableName = "requestTypes")
public class RequestType extends BaseDaoEnabled {
    private static final String TAG = RequestType.class.getSimpleName();
    @DatabaseField(id = true)
    int id;

    @DatabaseField
    String nameCode;
    @DatabaseField
    String formCode;

    @DatabaseField
    int formId;

    public int getFormId() {
        return formId;
    }

    public String getFormCode() {
        return formCode;
    }

    @DatabaseField(foreign = true)
    transient Configuration configuration;

    @DatabaseField
    String requestButtonTextCode;
    
    @DatabaseField
    String timeChange;
    
    @DatabaseField
    String icon;
    @DatabaseField
    String image;
    @DatabaseField
    String backgroundImage;

    /**
     * Not a database column, so every loaded instance starts unset and computes the value on first
     * use.
     */
    @Nullable
    private Boolean isImplemented;

    public String getName() {
        return Localization.tf(nameCode);
    }

    public String getNameEN() {
        return Localization.tfEN(nameCode);
    }

    public String getRequestButtonText() {
        return Localization.tf(requestButtonTextCode);
    }

    @Override
    public String toString() {
        return "RequestType[id=" + id + ", name=" + nameCode + "]";
    }

    /**
     * Enum valueOf throws IllegalArgumentException for an unknown code and NullPointerException
     * for a null one. Both count as not implemented and are logged only once, because the result
     * is cached.
     */
    public boolean isImplemented() {
        if (isImplemented == null) {
            try {
                //noinspection ResultOfMethodCallIgnored
                RequestsFormFragment.FormType.valueOf(formCode);
                isImplemented = true;
            } catch (IllegalArgumentException | NullPointerException e) {
                isImplemented = false;
                Log.w(TAG, e);
            }
        }
        return isImplemented;
    }

    public int getId() {
        return id;
    }

    @Nullable
    public String getIcon() {
        return icon;
    }

    public String getImage() {
        return image;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }
}
