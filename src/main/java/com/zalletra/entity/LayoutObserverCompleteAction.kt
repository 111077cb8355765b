/*
 * Completion callback for the height-change stream, logging the message plus ": completed" at
 * debug level.
 */
package com.zalletra.entity

import com.renleren.common.utils.Log

import io.reactivex.functions.Action

internal class LayoutObserverCompleteAction(private val tag: String, private val msg: String) : Action {
    override fun run() {
        Log.d(tag, "$msg: completed")
    }
}
