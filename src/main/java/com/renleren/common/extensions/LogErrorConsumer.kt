/*
 * Error consumer that logs each Throwable as a warning under the tag and passes the throwable
 * along with the message.
 */
package com.renleren.common.extensions

import com.renleren.common.utils.Log

import io.reactivex.functions.Consumer

class LogErrorConsumer(private val tag: String, private val msg: String) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Log.w(tag, "$msg: error", t)
    }
}
