package com.renleren.common.utils

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Passes an activity's lifecycle calls on to every listener added with [addListener], so that
 * helpers and fragments can follow the activity without it knowing them. The activity forwards
 * each call after its own super call.
 */
class ActivityStateListener(val activity: Activity) {

    /** Implemented by activities that own an ActivityStateListener. */
    interface ActivityStateListenerProvider {
        val activityStateListener: ActivityStateListener
    }

    /** Every method does nothing by default; implement the ones needed. */
    interface Interface {
        fun onCreate(savedInstanceState: Bundle?) {}
        fun onStart() {}
        fun onResume() {}
        fun onPause() {}
        fun onStop() {}
        fun onDestroy() {}
        fun onSaveInstanceState(outState: Bundle) {}
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
        fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {}

        /** @return true when the back press was handled and the activity must not act on it. */
        fun onBackPressed(): Boolean = false
    }

    /** Interface as a class, for Java listeners that override only some methods. */
    open class SimpleInterface : Interface

    // A copy-on-write list, so a listener may add another while a call is being passed on.
    private val listeners = CopyOnWriteArrayList<Interface>()

    /** Listeners are called in the order they were added and stay until removed or the activity is gone. */
    fun addListener(listener: Interface) {
        listeners.add(listener)
    }

    fun removeListener(listener: Interface) {
        listeners.remove(listener)
    }

    fun onCreate(savedInstanceState: Bundle?) = listeners.forEach { it.onCreate(savedInstanceState) }

    fun onStart() = listeners.forEach { it.onStart() }

    fun onResume() = listeners.forEach { it.onResume() }

    fun onPause() = listeners.forEach { it.onPause() }

    fun onStop() = listeners.forEach { it.onStop() }

    fun onDestroy() = listeners.forEach { it.onDestroy() }

    fun onSaveInstanceState(outState: Bundle) = listeners.forEach { it.onSaveInstanceState(outState) }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
            listeners.forEach { it.onActivityResult(requestCode, resultCode, data) }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) =
            listeners.forEach { it.onRequestPermissionsResult(requestCode, permissions, grantResults) }

    /**
     * Asks the listeners in order; the first one that handles the press stops the others.
     * @return true when a listener handled it.
     */
    fun onBackPressed(): Boolean = listeners.any { it.onBackPressed() }
}
