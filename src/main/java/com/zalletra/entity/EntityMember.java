/*
 * Serializable, Gson-mapped record of one member entity: id, localized name, image paths, text
 * coordinates and region ids. The name is translated on every read. The coordinates are parsed
 * once into a cached CFLocation, which setDistanceTo replaces with one that also carries the
 * distance to a user position; getDistance reads that cache. The caches are transient, so they are
 * rebuilt after deserialization.
 */
package com.zalletra.entity;

import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renleren.common.extensions.StringUtils;
import com.renleren.common.utils.CFLocation;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import pt.beware.common.Localization;

public class EntityMember implements Serializable {

    /**
     * The JSON key "id" fills appId.
     */
    @SerializedName("id")
    private int appId;
    @SerializedName("entityname")
    private String entityName;
    private String multimedia;
    private String listImage;
    /**
     * Kept as text, and may use a comma as decimal separator.
     */
    private String lon, lat;
    private transient String nameCache;

    private transient CFLocation location;

    public Integer locationId;
    Integer country, continent, city;

    public int getAppId() {
        return appId;
    }

    public @NonNull String getEntityName() {
        // Translates on every call; the result is stored in nameCache but this method never reads
        // it back.
        return (nameCache = Localization.tOtherLangs(entityName));
    }

    public @Nullable String getMultimedia() {
        // The list image wins; blank values count as missing via stripToNull, then multimedia is
        // tried.
        String imageRes = StringUtils.stripToNull(listImage);
        if (imageRes != null) return imageRes;
        return StringUtils.stripToNull(multimedia);
    }

    public @Nullable CFLocation getLocation() {
        // Empty latitude or longitude gives null; otherwise the parse is cached, e.g. "38,72"
        // becomes 38.72.
        if (this.lat.isEmpty() || this.lon.isEmpty()) return null;
        if (location == null) {
            location = new CFLocation(Double.parseDouble(lat.replace(",", ".")), Double.parseDouble(lon.replace(",", ".")));
        }
        return location;
    }

    public @Nullable CFLocation setDistanceTo(Location userPos) {
        final CFLocation l1 = getLocation();
        if (l1 == null) return null;
        // Replaces the cache, so later getLocation and getDistance calls see this
        // distance-carrying location.
        location = new CFLocation(l1, userPos);
        return location;
    }

    public float getDistance() {
        CFLocation l1 = getLocation();
        if (l1 != null) {
            return l1.distance;
        } else {
            // NaN marks an entity without coordinates.
            return Float.NaN;
        }
    }

    public Integer getLocationId() {
        return locationId;
    }

    public @Nullable Integer getCountry() {
        return country;
    }
}
