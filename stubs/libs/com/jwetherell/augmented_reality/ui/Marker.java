// Stand-in for the jwetherell augmented-reality framework's Marker (never published): a named place
// whose distance and bearing from the device are worked out with android.location.Location. Written
// from the app's callers (ar/ArDataSource.java, ar/ArFragment.java).
package com.jwetherell.augmented_reality.ui;

import android.graphics.Bitmap;
import android.location.Location;

public class Marker {

    /** The icon for this marker on the radar. */
    public Bitmap radarIcon;

    private final String name;
    private final Location location;
    private double distance;
    private float bearing;

    public Marker(String name, double latitude, double longitude, double altitude) {
        this.name = name;
        location = new Location("Marker");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(altitude);
    }

    /** Works out the distance (meters) and bearing (degrees east of true north) from the device. */
    public void calcRelativePosition(Location device) {
        distance = device.distanceTo(location);
        bearing = device.bearingTo(location);
    }

    public String getName() {
        return name;
    }

    /** Meters from the device location last handed in. */
    public double getDistance() {
        return distance;
    }

    /** Degrees east of true north, from the device location last handed in. */
    public float getBearing() {
        return bearing;
    }
}
