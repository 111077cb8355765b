/*
 * Consumer for a subscription's Disposable that logs the message verbosely with a Subscribe suffix
 * and does nothing with the disposable.
 */
package com.renleren.common.extensions

import com.renleren.common.utils.Log

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class DebugLogSubscribeConsumer<T>(private val tag: String, private val msg: String) : Consumer<Disposable> {
    override fun accept(disposable: Disposable) {
        Log.v(tag, "$msg [Subscribe]")
    }
}
