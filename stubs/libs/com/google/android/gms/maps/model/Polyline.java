// Stand-in for com.google.android.gms.maps.model.Polyline of the Google Maps Android API v2
// (play-services-maps), which is not served in a usable form. The project only keeps what
// GoogleMap.addPolyline returns, so the handle has no members.
package com.google.android.gms.maps.model;

public final class Polyline {
    /** Stand-in plumbing: made by the stand-in GoogleMap. */
    public Polyline() {
    }
}
