/*
 * Writes a debug log entry, "<msg>: completed", under the given tag.
 */
package com.zalletra.concierge.views

import com.renleren.common.utils.Log

import io.reactivex.functions.Action

class SubscribeErrorsAction(private val tag: String, private val msg: String) : Action {
    override fun run() = Log.d(tag, "$msg: completed")
}
