// Stand-in for com.google.android.gms.maps.model.Circle of the Google Maps Android API v2
// (play-services-maps), which is not served in a usable form. The project only keeps what
// GoogleMap.addCircle returns, so the handle has no members.
package com.google.android.gms.maps.model;

public final class Circle {
    /** Stand-in plumbing: made by the stand-in GoogleMap. */
    public Circle() {
    }
}
