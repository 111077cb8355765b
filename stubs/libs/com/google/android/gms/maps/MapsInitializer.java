// Stand-in for com.google.android.gms.maps.MapsInitializer of the Google Maps Android API v2
// (play-services-maps), which is not served in a usable form. The stand-in map needs no set-up.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static void initialize(Context context) {
        // Nothing to load: the stand-in map and its marker images are plain Java.
    }
}
