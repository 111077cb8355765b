/*
 * Base activity that forwards its lifecycle, back-press, saved-state and activity-result callbacks
 * to an ActivityStateListener, always after the superclass has run. The listener is created only
 * when `activityStateListener` is first read, so callbacks that arrive before then are dropped. It
 * is released in onDestroy.
 */
package com.renleren

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.renleren.common.utils.ActivityStateListener

@SuppressLint("Registered")
open class CFAppCompatActivity : AppCompatActivity(), ActivityStateListener.ActivityStateListenerProvider {

    /**
     * Stays null until the getter creates it, and onDestroy sets it back to null; every forwarding
     * call uses `?.`, so a missing listener is skipped.
     */
    private var _activityStateListener: ActivityStateListener? = null

    protected val TAG = javaClass.simpleName!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _activityStateListener?.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        _activityStateListener?.onStart()
    }

    override fun onResume() {
        super.onResume()
        _activityStateListener?.onResume()
    }

    override fun onPause() {
        super.onPause()
        _activityStateListener?.onPause()
    }

    override fun onStop() {
        super.onStop()
        _activityStateListener?.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        _activityStateListener?.onDestroy()
        // Releasing the listener here means a later read of `activityStateListener` builds a new
        // instance rather than reusing the destroyed one.
        _activityStateListener = null
    }

    override fun onBackPressed() {
        // Elvis binds tighter than `==`, so this reads `(result ?: false) == false`: default back
        // handling runs when there is no listener or when the listener returns false.
        if (_activityStateListener?.onBackPressed() ?: false == false) super.onBackPressed()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        _activityStateListener?.onSaveInstanceState(outState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        _activityStateListener?.onActivityResult(requestCode, resultCode, data)
    }

    override val activityStateListener: ActivityStateListener
        get() {
            // Created on first access with this activity.
            if (_activityStateListener == null) _activityStateListener = ActivityStateListener(this)
            return _activityStateListener!!
        }
}
