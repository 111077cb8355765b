// Stand-in for play-services-iid's com.google.android.gms.iid.InstanceIDListenerService (not served
// by any registry). Plain: a Service whose onTokenRefresh a subclass overrides; with no push host it
// is never told of a refresh. Written from the app's callers (app/fcm/MyGcmIdListenerService.kt).
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
