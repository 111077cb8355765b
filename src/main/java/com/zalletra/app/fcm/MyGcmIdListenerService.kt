/*
 * Reacts to GCM token invalidation by reading updateGcmToken, whose getter starts
 * GcmRegistrationService to fetch a new token.
 */
package com.zalletra.app.fcm

import com.renleren.common.utils.Log
import com.google.android.gms.iid.InstanceIDListenerService

class MyGcmIdListenerService : InstanceIDListenerService() {

    companion object {
        private const val TAG = "MyGcmIdListenerService"
    }

    override fun onTokenRefresh() {
        Log.i(TAG, "onTokenRefresh")
        updateGcmToken
    }
}
