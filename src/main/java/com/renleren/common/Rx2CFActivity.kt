package com.renleren.common

import android.annotation.SuppressLint
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

/**
 * AppCompat activity that is also a LifecycleProvider<ActivityEvent> (lifecycle(),
 * bindUntilEvent), for screens that tie Rx streams to their lifecycle.
 */
@SuppressLint("Registered")
open class Rx2CFActivity : RxAppCompatActivity() {

    /**
     * The concrete subclass's simple name, so each activity logs under its own tag.
     */
    protected val TAG = this::class.java.simpleName!!
}
