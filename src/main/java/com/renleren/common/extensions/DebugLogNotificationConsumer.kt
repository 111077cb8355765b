/*
 * Logs each RxJava notification verbosely under the tag, appending the emitted value, the error or
 * a completion marker to the message.
 */
package com.renleren.common.extensions

import com.renleren.common.utils.Log

import io.reactivex.Notification
import io.reactivex.functions.Consumer

class DebugLogNotificationConsumer<T>(private val tag: String, private val msg: String) : Consumer<Notification<T>> {
    override fun accept(notification: Notification<T>) {
        when {
            notification.isOnNext -> {
                // The value goes through a string template, so a null value is printed as null.
                Log.v(tag, "$msg [Next: ${notification.value}]")
            }
            notification.isOnError -> {
                Log.v(tag, "$msg [Error: ${notification.error}]")
            }
            notification.isOnComplete -> {
                Log.v(tag, "$msg [Completed]")
            }
            else -> {
                TODO()
            }
        }
    }
}
