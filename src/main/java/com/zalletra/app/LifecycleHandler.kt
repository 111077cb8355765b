package com.zalletra.app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * Counts the app's activities through their lifecycle: the app is in the foreground while one of
 * them is resumed, and visible while one of them is started.
 */
class LifecycleHandler : Application.ActivityLifecycleCallbacks {

    private var resumed = 0
    private var paused = 0
    private var started = 0
    private var stopped = 0

    private val inForeground = BehaviorSubject.createDefault(false)

    /** Emits the current state and then each change between foreground and background. */
    fun isInForegroundObservable(): Observable<Boolean> = inForeground.distinctUntilChanged()

    fun isInForeground() = resumed > paused

    fun isVisible() = started > stopped

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {
        ++started
    }

    override fun onActivityResumed(activity: Activity) {
        ++resumed
        inForeground.onNext(isInForeground())
    }

    override fun onActivityPaused(activity: Activity) {
        ++paused
        inForeground.onNext(isInForeground())
    }

    override fun onActivityStopped(activity: Activity) {
        ++stopped
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
