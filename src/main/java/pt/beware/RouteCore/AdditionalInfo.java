/*
 * Holds one localized info entry: an id, localization codes for its name and description, and
 * optional multimedia and icon strings. It can travel as Java Serializable or as an Android
 * Parcel. The name and description getters turn the stored codes into text through Localization.tf
 * on each call, so no translated text is stored. The Parcel constructor reads fields in the same
 * order that writeToParcel writes them.
 */
package pt.beware.RouteCore;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renleren.common.extensions.OtherExtensionsKt;

import java.io.Serializable;

import pt.beware.common.Localization;

public class AdditionalInfo implements Serializable, Parcelable {

    @SuppressWarnings("UnusedDeclaration")
    private int id;

    protected String nameCode;

    protected String descriptionCode;

    @Nullable
    private String multimedia;

    @Nullable
    private String icon;

    public String getName() {
        // Translation runs on every call, so the result follows whatever localization data is
        // loaded at that moment.
        return Localization.tf(nameCode);
    }

    public String getDescription() {
        return Localization.tf(descriptionCode);
    }

    @Nullable
    public String getMultimedia() {
        return multimedia;
    }

    @Nullable
    public String getIcon() {
        return OtherExtensionsKt.trimToNull(icon);
    }

    public AdditionalInfo() {
    }

    @SuppressWarnings("UnusedDeclaration")
    public AdditionalInfo(int id, String nameCode, String descriptionCode, String multimedia, String icon) {
        this.id = id;
        this.nameCode = nameCode;
        this.descriptionCode = descriptionCode;
        this.multimedia = multimedia;
        this.icon = icon;
    }


    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The write order id, nameCode, descriptionCode, multimedia, icon must stay identical to
        // the reads in the Parcel constructor; reordering only one side shifts every later field
        // into the wrong member.
        dest.writeInt(id);
        dest.writeString(nameCode);
        dest.writeString(descriptionCode);
        dest.writeString(multimedia);
        dest.writeString(icon);
    }

    protected AdditionalInfo(Parcel in) {
        id = in.readInt();
        nameCode = in.readString();
        descriptionCode = in.readString();
        multimedia = in.readString();
        icon = in.readString();
    }

    @SuppressWarnings("UnusedDeclaration")
    public static final Creator<AdditionalInfo> CREATOR = new Creator<AdditionalInfo>() {
        public AdditionalInfo createFromParcel(Parcel source) {
            return new AdditionalInfo(source);
        }

        public AdditionalInfo[] newArray(int size) {
            return new AdditionalInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no special objects such as file descriptors.
        return 0;
    }
}
