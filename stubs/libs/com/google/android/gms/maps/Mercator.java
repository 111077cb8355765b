// Part of the stand-in for the Google Maps Android API v2 (play-services-maps), which is not served
// in a usable form: the Web Mercator arithmetic shared by the stand-in camera and MapView.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** World coordinates run from 0 to 1: x eastward from the 180th meridian, y southward from the top. */
final class Mercator {
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;
    private static final double MAX_LATITUDE = 85.05112878;
    private static final double TILE_DP = 256.0;

    private Mercator() {
    }

    static double x(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng latLng(double x, double y) {
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(latitude, x * 360.0 - 180.0);
    }

    /** Width of the whole world in pixels at a zoom level. */
    static double worldSize(float zoom, float density) {
        return TILE_DP * density * Math.pow(2, zoom);
    }

    static float clampZoom(double zoom) {
        return (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /** Shortest signed distance from x0 to x1 on the wrapped world, in -0.5..0.5. */
    static double wrapDelta(double x0, double x1) {
        double d = (x1 - x0) % 1.0;
        if (d > 0.5) d -= 1.0;
        if (d < -0.5) d += 1.0;
        return d;
    }
}
