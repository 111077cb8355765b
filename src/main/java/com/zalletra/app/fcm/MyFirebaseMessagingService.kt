/*
 * Receives FCM messages and passes only their data payload to the Context extension
 * onRemoteMessage, which tries to show a notification.
 */
package com.zalletra.app.fcm

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        private const val TAG = "MyFirebaseMessagingService"
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        onRemoteMessage(remoteMessage.data)
    }
}
