/*
 * Fetches a GCM token on the IntentService worker thread each time it is started and pushes it
 * into the shared gcmToken subject, whose subscribers get the latest value.
 */
package com.zalletra.app.fcm

import android.app.IntentService
import android.content.Intent

import com.renleren.common.utils.Log
import com.google.android.gms.iid.InstanceID
import com.zalletra.app.Config

class GcmRegistrationService : IntentService(TAG) {

    companion object {
        private const val TAG = "GcmRegistrationService"

    }

    override fun onHandleIntent(intent: Intent) {

        try {
            Log.i(TAG, "Getting GCM Token")
            val instanceID = InstanceID.getInstance(this)
            val token = instanceID.getToken(Config.GCM_PROJECT_NUMBER, "GCM", null)

            gcmToken.onNext(token)
        } catch (e: Exception) {
            // Any failure is only logged, so gcmToken keeps its previous value and emits nothing
            // new.
            Log.w(TAG, "onHandleIntent", e)
        }
    }
}
