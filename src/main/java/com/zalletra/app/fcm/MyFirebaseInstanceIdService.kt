/*
 * Holds the current FCM token in a process-wide subject that is seeded at startup when a token
 * already exists; onTokenRefresh then pushes each new token, which observable subscribers receive.
 */
package com.zalletra.app.fcm

import com.renleren.common.utils.Log
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class MyFirebaseInstanceIdService : FirebaseInstanceIdService() {

    companion object {
        private const val TAG = "MyFirebaseInstanceIdService"

        init {
            Log.i(TAG, "SETTING UP")
        }

        private val subject: BehaviorSubject<String> by lazy {
            val subject = BehaviorSubject.create<String>()

            val instance = FirebaseInstanceId.getInstance()
            val token = instance.getToken()

            Log.i(TAG, "FCM TOKEN: ${token?.take(20)}…")

            if (token != null) subject.onNext(token)
            subject
        }

        /**
         * Initializing this reads subject, so the lazy seeding runs as soon as the companion
         * loads; the logs show only the first 20 characters of each token.
         */
        val observable: Observable<String> = subject.doOnNext { Log.d(TAG, "Refreshed FCM token: ${it.take(20)}…") }
    }

    override fun onTokenRefresh() {
        val instance = FirebaseInstanceId.getInstance()
        subject.onNext(instance.token!!)
    }
}
