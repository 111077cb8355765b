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

/** The token calls as Gcm.x, from Kotlin and Java. */
object Gcm {
    @JvmStatic fun updateToken(context: Context) = context.updateGcmToken

    @JvmStatic fun getGcmToken(): BehaviorSubject<String> = gcmToken
}
