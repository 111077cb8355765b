// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor of the Google Maps Android API v2
// (play-services-maps), which is not served in a usable form. Written from the project's calls.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** A marker image. Made by BitmapDescriptorFactory. */
public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Stand-in plumbing: lets the stand-in MapView draw the image. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
