// Stand-in for com.google.android.gms.maps.OnMapReadyCallback of the Google Maps Android API v2
// (play-services-maps), which is not served in a usable form.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
