/*
 * Logs each RxJava notification at verbose level, with its kind, so a stream's items, error and
 * completion can be traced through doOnEach.
 */
package com.zalletra.entity

import com.renleren.common.utils.Log

import io.reactivex.Notification
import io.reactivex.functions.Consumer

internal class LayoutObserverDebugLogNotificationConsumer<T>(private val tag: String, private val msg: String) : Consumer<Notification<T>> {
    override fun accept(notification: Notification<T>) {
        when {
            // The next value is embedded directly, so a height of 640 logs "msg [Next: 640]".
            notification.isOnNext -> Log.v(tag, "$msg [Next: ${notification.value}]")
            notification.isOnError -> Log.v(tag, "$msg [Error: ${notification.error}]")
            notification.isOnComplete -> Log.v(tag, "$msg [Completed]")
            else -> TODO()
        }
    }
}
