/*
 * Shows a received data map as a standard notification and logs when tryDisplayStandardNotif
 * returns false; JvmName fixes the Java class name.
 */
@file:JvmName("MyFirebaseMessagingServiceKt")

package com.zalletra.app.fcm

import android.content.Context

import com.renleren.common.utils.Log
import com.zalletra.app.StandardZalleTraNotification

fun Context.onRemoteMessage(data: Map<String, String>) {
    if (!StandardZalleTraNotification.tryDisplayStandardNotif(this, data)) {
        Log.i("onRemoteMessage", "Message not handled.")
    }
}
