package com.zalletra.ar;

import android.content.res.Resources;
import android.location.Location;
import android.support.annotation.NonNull;

import com.jwetherell.augmented_reality.ui.Marker;
import com.jwetherell.augmented_reality.ui.TargetMarker;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds AR target markers from free places (a name, a location and an image) rather than points,
 * e.g. the entity itself. Places without a location get no marker.
 */
public class ArDataSource3 extends ArDataSource {

    private final List<ArPlace> places;

    public ArDataSource3(@NonNull Resources res, List<ArPlace> places) {
        super(res);
        this.places = places;
    }

    @Override
    public List<Marker> getMarkers() {
        List<Marker> markers = new ArrayList<>();
        for (ArPlace place : places) {
            Location location = place.getLocation();
            if (location == null) continue;
            TargetMarker marker = new TargetMarker(place.getName(), location.getLatitude(), location.getLongitude(), location.getAltitude(), place.getImage());
            marker.radarIcon = poiBitmap;
            markers.add(marker);
        }
        return markers;
    }
}
