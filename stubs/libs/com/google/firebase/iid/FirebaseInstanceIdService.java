// Stand-in for firebase-iid's com.google.firebase.iid.FirebaseInstanceIdService (served only for
// AndroidX, and without this class). Plain: a Service whose onTokenRefresh a subclass overrides; with
// no push host it is never told of a refresh. Written from the app's callers
// (app/fcm/MyFirebaseInstanceIdService.kt).
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
