/*
 * Stores rating types in the ratingTypes table through ORMLite, with an optional link to a
 * Configuration row. getType maps the numeric id onto a SupportedRatingType.
 */
package com.zalletra.services;

import android.support.annotation.Nullable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import pt.beware.common.Localization;

@DatabaseTable(tableName = "ratingTypes")
public class RatingTypes extends BaseDaoEnabled {
    @DatabaseField(id = true)
    int id;
    @DatabaseField
    String name;
    @DatabaseField
    int maxRatingValue;


    @DatabaseField(foreign = true)
    transient Configuration configuration;

    @DatabaseField
    private String nameCode;
    @DatabaseField
    private String iconImagePath;

    /**
     * Returns the translated text for nameCode, not the raw code.
     */
    public String getNameCode() {
        return Localization.t(nameCode);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIconImagePath() {
        return iconImagePath;
    }

    /**
     * Scans SupportedRatingType for a constant whose type equals this id, and returns null when
     * the id has no supported match.
     */
    @Nullable
    public SupportedRatingType getType() {
        for (SupportedRatingType supportedType : SupportedRatingType.values()) {
            if (supportedType.getType() == id) return supportedType;
        }
        return null;
    }

    @Override
    public String toString() {
        return "RatingTypes(id=" + getId() + ", name=" + getName() + ")";
    }
}
