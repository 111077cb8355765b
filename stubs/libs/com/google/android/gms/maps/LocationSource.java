// Stand-in for com.google.android.gms.maps.LocationSource of the Google Maps Android API v2
// (play-services-maps), which is not served in a usable form.
package com.google.android.gms.maps;

import android.location.Location;

/** A source of location updates: activate starts sending them to a listener, deactivate stops. */
public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
