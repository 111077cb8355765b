// Stand-in for com.google.android.gms.maps.model.CameraPosition of the Google Maps Android API v2
// (play-services-maps), which is not served in a usable form. Written from the project's calls.
package com.google.android.gms.maps.model;

/** Where the map camera looks: target point, zoom level, tilt and bearing in degrees. */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
