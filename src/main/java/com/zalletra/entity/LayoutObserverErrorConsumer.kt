/*
 * Error callback for the height-change stream that logs "msg: error" as a warning, passing the
 * throwable along.
 */
package com.zalletra.entity

import com.renleren.common.utils.Log

import io.reactivex.functions.Consumer

internal class LayoutObserverErrorConsumer(private val tag: String, private val msg: String) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        Log.w(tag, "$msg: error", e)
    }
}
