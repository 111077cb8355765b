/*
 * Starts Crashlytics through Fabric as soon as it is constructed, then acts as the app's remote
 * logger. Key/value setters and the user email go straight to Crashlytics. Log calls are added to
 * the crash log, and any throwable is also recorded as a non-fatal exception.
 */
package com.zalletra.app

import android.content.Context

import com.renleren.common.utils.Log
import com.crashlytics.android.Crashlytics

import io.fabric.sdk.android.Fabric

class CrashlyticsWrapper(context: Context) : Log.RemoteLogger {

    init {
        Fabric.with(context, Crashlytics())
    }

    override fun setUserEmail(email: String) {
        Crashlytics.setUserEmail(email)
    }

    override fun put(key: String, value: String?) {
        Crashlytics.setString(key, value)
    }

    override fun put(key: String, value: Boolean) {
        Crashlytics.setBool(key, value)
    }

    override fun put(key: String, value: Double) {
        Crashlytics.setDouble(key, value)
    }

    override fun put(key: String, value: Int) {
        Crashlytics.setInt(key, value)
    }

    override fun log(priority: Int, tag: String, message: String, tr: Throwable?): Boolean {
        // The throwable's message is appended after " - ", e.g. "Load failed" with "timeout"
        // becomes "Load failed - timeout"; with no throwable or message the text is unchanged.
        Crashlytics.log(priority, tag, message + (tr?.message?.let { " - $it" } ?: ""))
        tr?.let { Crashlytics.logException(it) }
        // Always reports the log as handled, whatever the priority.
        return true
    }

}
