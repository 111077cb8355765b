/*
 * Records each lifecycle callback as an ActivityEvent in one subject, which all bound streams
 * read. Entering events are emitted after the super call and leaving events before it, so streams
 * tied by bindToLifecycle end before the activity tears itself down.
 */
package com.renleren.common

import android.annotation.SuppressLint
import android.os.Bundle
import com.trello.rxlifecycle2.LifecycleProvider
import com.trello.rxlifecycle2.LifecycleTransformer
import com.trello.rxlifecycle2.RxLifecycle
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.android.RxLifecycleAndroid
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * A CFActivity (its ActivityStateListener reaches PermissionHelper and the fragments that listen)
 * that is also a LifecycleProvider<ActivityEvent> (lifecycle(), bindUntilEvent), for screens that
 * tie Rx streams to their lifecycle.
 */
@SuppressLint("Registered")
open class Rx2CFActivity : CFActivity(), LifecycleProvider<ActivityEvent> {

    /**
     * A BehaviorSubject, so a stream bound mid-life first sees the latest event; bindToLifecycle
     * uses it to choose the end, e.g. bound after RESUME it ends on PAUSE.
     */
    private val lifecycleSubject = BehaviorSubject.create<ActivityEvent>()

    /**
     * hide() gives out the events without letting callers push their own.
     */
    override fun lifecycle(): Observable<ActivityEvent> = lifecycleSubject.hide()

    override fun <T> bindUntilEvent(event: ActivityEvent): LifecycleTransformer<T> =
            RxLifecycle.bindUntilEvent(lifecycleSubject, event)

    override fun <T> bindToLifecycle(): LifecycleTransformer<T> = RxLifecycleAndroid.bindActivity(lifecycleSubject)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleSubject.onNext(ActivityEvent.CREATE)
    }

    override fun onStart() {
        super.onStart()
        lifecycleSubject.onNext(ActivityEvent.START)
    }

    override fun onResume() {
        super.onResume()
        lifecycleSubject.onNext(ActivityEvent.RESUME)
    }

    override fun onPause() {
        lifecycleSubject.onNext(ActivityEvent.PAUSE)
        super.onPause()
    }

    override fun onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP)
        super.onStop()
    }

    override fun onDestroy() {
        lifecycleSubject.onNext(ActivityEvent.DESTROY)
        super.onDestroy()
    }
}
