/*
 * Sends timing, screen-view and event hits to the Google Analytics tracker and mirrors each in the
 * log. Before each hit it stamps the current concierge id as the "&uid" parameter, so hits follow
 * whoever is signed in at that moment. Screen views are de-duplicated against the last name sent
 * until clearLastScreen resets it. Screens and events are also forwarded to GuestHelper. Custom
 * dimensions set through dimension() stay on the tracker for the hits that follow.
 */
package com.zalletra.app

import com.renleren.common.utils.Log
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.zalletra.common.Registry
import com.zalletra.guest.GuestHelper

/**
 * Google Analytics wrapper.
 */
object Analytics {

    const val ANALYTICS = "GoogleAnalytics"

    /**
     * Read anew on each access; while it is null, every send is skipped, but logging and
     * GuestHelper forwarding still happen.
     */
    @JvmStatic
    private val tracker: Tracker?
        get() = BaseApp.getTracker()

    @JvmStatic
    fun time(category: String, variable: String, label: String, millis: Long) {

        Registry.conciergeId?.let {
            tracker?.set("&uid", it.toString())
        }

        tracker?.send(
            HitBuilders.TimingBuilder()
            .setCategory(category)
            .setVariable(variable)
            .setLabel(label)
            .setValue(millis)
            .build())
        Log.i(ANALYTICS, "TIME $category > $variable > $label => $millis ms")
    }

    @JvmStatic
    private var lastScreen: String? = null

    @JvmStatic
    fun screen(name: String?) {
        // A name equal to the last one sent, including null after null, is only logged: no hit and
        // no GuestHelper call.
        if (lastScreen == name) Log.i(ANALYTICS, "Screen: $name (repeated)")
        else {
            Log.i(ANALYTICS, "Screen: $name")
            Registry.conciergeId?.let {
                tracker?.set("&uid", it.toString())
            }

            tracker?.run {
                setScreenName(name)
                send(HitBuilders.ScreenViewBuilder().build())
            }
            lastScreen = name
            GuestHelper.get().additionalScreenAnalytics(name)
        }
    }

    @JvmStatic
    fun clearLastScreen() {
        lastScreen = null
    }

    @JvmStatic
    fun event(category: String?, action: String?, label: Any? = null, dimension: Pair<Int, String>? = null) {
        Log.i(ANALYTICS, "Event: $category > $action > $label")
        val evt = HitBuilders.EventBuilder().apply {
            setCategory(category)
            setAction(action)
            // A null label is sent as the text "NULL"; any other object is sent through
            // toString(), e.g. 42 becomes "42".
            setLabel(label?.toString() ?: "NULL")
            // Every event carries a value of 1.
            setValue(1)
            if (dimension != null) setCustomDimension(dimension.first, dimension.second)
        }.build()

        Registry.conciergeId?.let {
            tracker?.set("&uid", it.toString())
        }

        tracker?.send(evt)

        GuestHelper.get().additionalEventAnalytics(category, action, label?.toString())
    }

    @JvmStatic
    fun dimension(dimension: Int, value: String?) {
        Log.i(ANALYTICS, "Dimension: $dimension > $value")
        // Builds a throwaway screen-view map with the dimension, then copies its first entry onto
        // the tracker as a persistent parameter.
        HitBuilders.ScreenViewBuilder().setCustomDimension(dimension, value).build().entries.first().let { (key, value) ->
            tracker?.set(key, value)
        }
    }
}

/**
 * Applies each map entry to the tracker as a persistent key/value parameter.
 */
fun Tracker.set(stuff : Map<String, String>) {
    stuff.forEach {
        this.set(it.key, it.value)
    }
}
