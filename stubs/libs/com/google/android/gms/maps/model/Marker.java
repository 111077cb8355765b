// Stand-in for com.google.android.gms.maps.model.Marker of the Google Maps Android API v2
// (play-services-maps), which is not served in a usable form. Written from the project's calls.
package com.google.android.gms.maps.model;

/** A marker placed on a map by GoogleMap.addMarker. */
public final class Marker {
    private final String id;
    private final String title;
    private final Runnable showInfoWindow;

    /** Stand-in plumbing: made by the stand-in GoogleMap, which passes what showInfoWindow runs. */
    public Marker(String id, MarkerOptions options, Runnable showInfoWindow) {
        this.id = id;
        this.title = options.getTitle();
        this.showInfoWindow = showInfoWindow;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void showInfoWindow() {
        showInfoWindow.run();
    }
}
