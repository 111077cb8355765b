@file:JvmName("Gcm")

package com.zalletra.app.fcm

import android.content.Context
import android.content.Intent

import io.reactivex.subjects.BehaviorSubject

/**
 * Replays the most recent token to each new subscriber and emits nothing until a token has been
 * fetched.
 */
val gcmToken = BehaviorSubject.create<String>()!!
    get() = field

/** Starts [GcmRegistrationService] to fetch a fresh GCM token. */
val Context.updateGcmToken: Unit
    @JvmName("updateToken")
    get() {
        startService(Intent(this, GcmRegistrationService::class.java))
    }
