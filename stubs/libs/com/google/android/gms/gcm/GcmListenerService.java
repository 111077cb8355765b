// Stand-in for play-services-gcm's com.google.android.gms.gcm.GcmListenerService (not served by any
// registry). Plain: a Service whose onMessageReceived a subclass overrides; with no push host no
// message arrives unless a host calls it. Written from the app's callers (app/fcm/MyGcmListenerService.kt).
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
