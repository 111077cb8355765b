// Stand-in for the jwetherell augmented-reality framework's TargetMarker (never published): a Marker
// with an image, plus the shared target image. Written from the app's callers (ar/ArDataSource.java).
package com.jwetherell.augmented_reality.ui;

import android.graphics.Bitmap;

public class TargetMarker extends Marker {

    /** The image drawn over every target. */
    public static Bitmap ArMarker;

    private final Bitmap image;

    public TargetMarker(String name, double latitude, double longitude, double altitude, Bitmap image) {
        super(name, latitude, longitude, altitude);
        this.image = image;
    }
}
