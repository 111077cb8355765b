// Stand-in for firebase-messaging's com.google.firebase.messaging.RemoteMessage (served only for
// AndroidX). Holds a data message's key/value pairs; a host builds one from a Map to hand it to a
// FirebaseMessagingService. Written from the app's callers (app/fcm/MyFirebaseMessagingService.kt).
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    public Map<String, String> getData() {
        return data;
    }
}
