/*
 * Abstract base activity that forwards lifecycle, back-press, saved-state, activity-result and
 * permission-result callbacks to an ActivityStateListener. The listener is built lazily on first
 * use and is kept for the activity's whole life, so every callback reaches it. Each forward
 * happens after the superclass call, except the permission result.
 */
package com.renleren.common

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.renleren.common.utils.ActivityStateListener
import com.renleren.common.utils.Log

abstract class CFActivity : AppCompatActivity(), ActivityStateListener.ActivityStateListenerProvider {

    protected val TAG = this::class.java.simpleName!!

    /**
     * The lazy delegate builds the listener on its first access, at the latest in onCreate, and it
     * is never cleared.
     */
    override val activityStateListener: ActivityStateListener by lazy { ActivityStateListener(this) }

    override fun onBackPressed() {
        // A true return means the listener consumed the press, so default back handling is
        // skipped.
        if (!activityStateListener.onBackPressed()) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // This logs before `super.onCreate`, so it appears even if the superclass call throws.
        Log.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        activityStateListener.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        activityStateListener.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        activityStateListener.onSaveInstanceState(outState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        activityStateListener.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only the listener receives the permission result. The superclass implementation is not
        // invoked here.
        activityStateListener.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onStart() {
        super.onStart()
        activityStateListener.onStart()
    }

    override fun onResume() {
        super.onResume()
        activityStateListener.onResume()
    }

    override fun onStop() {
        super.onStop()
        activityStateListener.onStop()
    }

    override fun onPause() {
        super.onPause()
        activityStateListener.onPause()
    }
}
