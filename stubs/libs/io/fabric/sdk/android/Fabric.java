// Stand-in for Fabric's io.fabric.sdk.android.Fabric (Fabric is not served by any registry). Plain:
// with() only records that the kits were started; nothing is sent anywhere. Written from the app's
// callers (app/CrashlyticsWrapper.kt).
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "Started " + kit.getClass().getSimpleName() + " (stand-in, reports nowhere)");
        }
    }
}
