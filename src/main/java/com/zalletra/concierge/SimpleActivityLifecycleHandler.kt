/*
 * Gives each ActivityLifecycleCallbacks method an empty body, so a subclass can override only the
 * callbacks it needs.
 */
package com.zalletra.concierge

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * This is a minimal implementation of Application.ActivityLifecycleCallbacks
 */

open class SimpleActivityLifecycleHandler : Application.ActivityLifecycleCallbacks {
    /**
     * Does nothing here; savedInstanceState is null when the activity starts fresh rather than
     * being recreated.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
