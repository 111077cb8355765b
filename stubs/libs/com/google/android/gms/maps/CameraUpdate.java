// Stand-in for com.google.android.gms.maps.CameraUpdate of the Google Maps Android API v2
// (play-services-maps), which is not served in a usable form. Made by CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    /** Turns the current camera into the new one; null while the map has no size yet and one is needed. */
    interface Resolver {
        CameraPosition resolve(CameraPosition current, int width, int height, float density);
    }

    final Resolver resolver;

    CameraUpdate(Resolver resolver) {
        this.resolver = resolver;
    }
}
