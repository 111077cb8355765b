// Stand-in for firebase-messaging's com.google.firebase.messaging.FirebaseMessagingService (served only
// for AndroidX). Plain: a Service whose onMessageReceived a subclass overrides; with no push host no
// message arrives unless a host calls it with a RemoteMessage. Written from the app's callers
// (app/fcm/MyFirebaseMessagingService.kt).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
