/*
 * Logs a received Throwable as a warning, "<msg>: error", under the given tag.
 */
package com.zalletra.concierge.views

import com.renleren.common.utils.Log

import io.reactivex.functions.Consumer

class SubscribeErrorsConsumer(private val tag: String, private val msg: String) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        Log.w(tag, "$msg: error", e)
    }
}
