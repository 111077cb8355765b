/*
 * Receives GCM messages and only logs their bundle contents; nothing is displayed or forwarded.
 */
package com.zalletra.app.fcm

import android.os.Bundle

import com.renleren.common.utils.Log
import com.google.android.gms.gcm.GcmListenerService

class MyGcmListenerService : GcmListenerService() {

    companion object {
        private const val TAG = "MyGcmListenerService"
    }

    override fun onMessageReceived(from: String, bundle: Bundle) {
        val collect = bundle.keySet()
                .map { Pair(it, bundle.get(it)) }
                .toMap()
        // Each value is turned into a string so the log shows readable entries; a null bundle
        // value becomes the text "null".
        val values = collect.mapValues { it.value.toString() }

        Log.i(TAG, "Received GCM: $values")

    }

}
