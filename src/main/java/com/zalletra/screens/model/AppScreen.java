/*
 * Models one app screen as a serializable object that is filled either by Gson or by the static
 * factory methods, and holds the list of AppView entries shown on it. Views are looked up by id or
 * by ViewType with a first-match scan of that list. Names and header are resolved through
 * Localization from stored codes. The screen type is derived from the code on first use and then
 * cached. equals and hashCode compare the same set of fields, leaving out the views.
 */
package com.zalletra.screens.model;

import android.support.annotation.Nullable;

import com.renleren.common.utils.CFListUtils;
import com.google.gson.annotations.SerializedName;
import com.zalletra.services.Entity;

import java.io.Serializable;
import java.util.ArrayList;

import pt.beware.common.Localization;

public class AppScreen implements Serializable {
    private int id;
    @Nullable private String code;
    @Nullable String icon;
    /**
     * Gson fills this from the "_a" key. It can be null after deserialization or after a factory
     * method, and getType then fills it in.
     */
    @SerializedName("_a")
    private ScreenType type;
    @Nullable private String image;
    @SerializedName("name")
    @Nullable private String nameCode;
    private int displayOrder;
    private ArrayList<AppView> views;
    private String timeChange;
    /** if screen is to be considered predefined */
    private boolean isSystemScreen;
    @Nullable
    String headerText;

    /**
     * Returns the first view whose id matches, or null if none does. The views list must already
     * be set, which the factory methods and a deserialized list do.
     */
    @Nullable
    public AppView getView(int viewCode) {
        for (AppView view : getViews()) {
            if (view.getId() == viewCode) return view;
        }
        return null;
    }

    /**
     * Compares by reference against the enum constant and returns the first match, or null.
     */
    @Nullable
    public AppView getView(final ViewType viewType) {
        for (AppView view : getViews()) {
            if (view.getType() == viewType) return view;
        }
        return null;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    @Nullable
    public String getCode() {
        return code;
    }

    public String getName() {
        return Localization.tf(nameCode);
    }

    public String getNameEN() {
        return Localization.tfEN(nameCode);
    }

    /**
     * True only when Localization.tOrNull finds a text for nameCode, so a screen can still show a
     * name from getName while reporting false here.
     */
    public boolean isTranslated() {
        return Localization.tOrNull(nameCode) != null;
    }

    /**
     * Unlike getName, this can return null when tOrNull finds no text for headerText.
     */
    public String getHeader() {
        return Localization.tOrNull(headerText);
    }

    /**
     * Only nameCode and views are set, so id is 0 and code is null. getType therefore later asks
     * ScreenType.fromCode with a null code.
     */
    public static AppScreen makeScreen(String name, ViewType map) {
        AppScreen screen = new AppScreen();
        screen.nameCode = name;
        screen.views = CFListUtils.list(AppView.makeView(map));
        return screen;
    }

    public static AppScreen makeScreen(String name, AppView... map) {
        AppScreen screen = new AppScreen();
        screen.nameCode = name;
        screen.views = CFListUtils.list(map);
        return screen;
    }

    /**
     * The screen takes its name code from the single view it wraps.
     */
    public static AppScreen makeScreen(AppView view) {
        AppScreen screen = new AppScreen();
        screen.nameCode = view.getNameCode();
        screen.views = CFListUtils.list(view);
        return screen;
    }

    public int getId() {
        return id;
    }

    @Nullable
    public String getIcon() {
        return icon;
    }

    @Nullable
    public String getImage() {
        if (image != null) return image;
        // This uses getType(), so a screen whose type comes from its code also gets the entity
        // fallback image.
        if (getType() == ScreenType.ENTITY) return Entity.getEntity().getMultimediaBackground();
        return null;
    }

    public ArrayList<AppView> getViews() {
        return views;
    }

    /**
     * Computed lazily and stored on the first call, so this getter writes the field. If fromCode
     * returns null, the lookup is repeated on every call.
     */
    public ScreenType getType() {
        if (type == null) type = ScreenType.fromCode(getCode());
        return type;
    }

    /**
     * Compares through getters, so calling equals can compute and cache the type on both objects,
     * and can read the entity background for an ENTITY screen without an image. Views are not
     * compared. canEqual lets a subclass refuse equality in either direction.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof AppScreen)) return false;
        final AppScreen other = (AppScreen) o;
        if (!other.canEqual(this)) return false;
        if (getId() != other.getId()) return false;
        final String thisIcon = getIcon();
        final String otherIcon = other.getIcon();
        if (thisIcon == null ? otherIcon != null : !thisIcon.equals(otherIcon)) return false;
        final String thisImage = getImage();
        final String otherImage = other.getImage();
        if (thisImage == null ? otherImage != null : !thisImage.equals(otherImage)) return false;
        final ScreenType thisType = getType();
        final ScreenType otherType = other.getType();
        if (thisType == null ? otherType != null : !thisType.equals(otherType)) return false;
        if (displayOrder != other.displayOrder) return false;
        if (isSystemScreen != other.isSystemScreen) return false;
        if (timeChange == null ? other.timeChange != null : !timeChange.equals(other.timeChange)) return false;
        if (nameCode == null ? other.nameCode != null : !nameCode.equals(other.nameCode)) return false;
        if (headerText == null ? other.headerText != null : !headerText.equals(other.headerText)) return false;
        final String thisCode = getCode();
        final String otherCode = other.getCode();
        if (thisCode == null ? otherCode != null : !thisCode.equals(otherCode)) return false;
        return true;
    }

    /**
     * Mixes the same fields as equals, in the same order, with 59 as the multiplier, 43 for any
     * null and 79 or 97 for the flag. This keeps hashCode consistent with equals.
     */
    @Override
    public int hashCode() {
        // Example with only id 5 set and every other field null or false, so the result starts at
        // 1*59+5=64 and the next step is 64*59+43=3819.
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + getId();
        final String thisIcon = getIcon();
        result = result * PRIME + (thisIcon == null ? 43 : thisIcon.hashCode());
        final String thisImage = getImage();
        result = result * PRIME + (thisImage == null ? 43 : thisImage.hashCode());
        final ScreenType thisType = getType();
        result = result * PRIME + (thisType == null ? 43 : thisType.hashCode());
        result = result * PRIME + displayOrder;
        result = result * PRIME + (isSystemScreen ? 79 : 97);
        result = result * PRIME + (timeChange == null ? 43 : timeChange.hashCode());
        result = result * PRIME + (nameCode == null ? 43 : nameCode.hashCode());
        result = result * PRIME + (headerText == null ? 43 : headerText.hashCode());
        final String thisCode = getCode();
        result = result * PRIME + (thisCode == null ? 43 : thisCode.hashCode());
        return result;
    }

    protected boolean canEqual(Object other) {
        return other instanceof AppScreen;
    }

    @Override
    public String toString() {
        return "AppScreen(" + getId() + ", " + getType() + ")";
    }
}
