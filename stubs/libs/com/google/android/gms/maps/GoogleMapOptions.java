// Stand-in for com.google.android.gms.maps.GoogleMapOptions of the Google Maps Android API v2
// (play-services-maps), which is not served in a usable form. The project only passes default
// options, so there are no settings.
package com.google.android.gms.maps;

public final class GoogleMapOptions {
    public GoogleMapOptions() {
    }
}
