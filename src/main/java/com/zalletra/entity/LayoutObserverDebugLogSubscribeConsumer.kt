/*
 * Called with the subscription's Disposable when a subscriber attaches, before any items flow, and
 * logs the message followed by "[Subscribe]" at verbose level.
 */
package com.zalletra.entity

import com.renleren.common.utils.Log

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal class LayoutObserverDebugLogSubscribeConsumer<T>(private val tag: String, private val msg: String) : Consumer<Disposable> {
    override fun accept(disposable: Disposable) {
        Log.v(tag, "$msg [Subscribe]")
    }
}
