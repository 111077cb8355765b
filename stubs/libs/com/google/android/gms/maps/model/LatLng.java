// Stand-in for com.google.android.gms.maps.model.LatLng of the Google Maps Android API v2
// (play-services-maps), which is not served in a usable form. Written from the project's calls.
package com.google.android.gms.maps.model;

/** A latitude/longitude pair in degrees. Latitude is clamped to [-90, 90], longitude wrapped to [-180, 180). */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
        if (-180.0 <= longitude && longitude < 180.0) {
            this.longitude = longitude;
        } else {
            this.longitude = ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        }
    }
}
