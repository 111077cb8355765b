package com.renleren.common.utils;

import android.location.Location;
import android.support.annotation.Nullable;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * A Location that also carries its distance to a reference location and its index in a list.
 */
public class CFLocation extends Location implements Comparable<CFLocation> {

    /** Provider name of the locations built from coordinates. */
    private static final String PROVIDER = "CFLocation";

    /** Up to 6 decimals with a dot, e.g. "38.722252"; for log and debug text. */
    public static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.######", DecimalFormatSymbols.getInstance(Locale.US));

    /** Metres to the reference location, or -1 when there was none. */
    public final float distance;

    /** Position in the list this location belongs to, or -1. */
    public final int index;

    public CFLocation(Location location, float distance, int index) {
        super(location);
        this.distance = distance;
        this.index = index;
    }

    /** The distance is measured from location to reference. */
    public CFLocation(Location location, @Nullable Location reference) {
        this(location, reference != null ? location.distanceTo(reference) : -1f, -1);
    }

    public CFLocation(double lat, double lng, @Nullable Location reference, int index) {
        super(PROVIDER);
        setLatitude(lat);
        setLongitude(lng);
        this.distance = reference != null ? distanceTo(reference) : -1f;
        this.index = index;
    }

    public CFLocation(double lat, double lng, @Nullable Location reference) {
        this(lat, lng, reference, -1);
    }

    public CFLocation(double lat, double lng) {
        this(lat, lng, null, -1);
    }

    /**
     * @return true when the location's fix time is less than the given number of seconds ago.
     */
    public static boolean isLocationNewerThan(Location location, int seconds) {
        return System.currentTimeMillis() - location.getTime() < seconds * 1000L;
    }

    /** Nearer first, e.g. when the AR view keeps the closest points. */
    @Override
    public int compareTo(CFLocation other) {
        return Float.compare(distance, other.distance);
    }
}
