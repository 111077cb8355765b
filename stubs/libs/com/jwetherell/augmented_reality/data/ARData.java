// Stand-in for the jwetherell augmented-reality framework's ARData (never published): holds the
// markers shown and the device location; each marker's distance and bearing are worked out from that
// location when it is added and whenever the location changes. Written from the app's callers
// (ar/ArFragment.java).
package com.jwetherell.augmented_reality.data;

import android.location.Location;

import com.jwetherell.augmented_reality.ui.Marker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ARData {

    private static final List<Marker> markers = new ArrayList<>();
    /** 0,0 until a location is handed in. */
    private static Location currentLocation = new Location("ARData");

    public static synchronized Location getCurrentLocation() {
        return currentLocation;
    }

    public static synchronized void setCurrentLocation(Location location) {
        currentLocation = location;
        for (Marker marker : markers) {
            marker.calcRelativePosition(location);
        }
    }

    public static synchronized void clearMarkers() {
        markers.clear();
    }

    public static synchronized void addMarkers(Collection<Marker> newMarkers) {
        for (Marker marker : newMarkers) {
            marker.calcRelativePosition(currentLocation);
            markers.add(marker);
        }
    }

    public static synchronized List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }
}
