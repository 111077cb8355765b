/*
 * RxJava Action that, when run, logs the message verbosely with a Disposed suffix.
 */
package com.renleren.common.extensions

import com.renleren.common.utils.Log

import io.reactivex.functions.Action

class DebugLogDisposeAction(private val tag: String, private val msg: String) : Action {
    override fun run() {
        Log.v(tag, "$msg [Disposed]")
    }
}
