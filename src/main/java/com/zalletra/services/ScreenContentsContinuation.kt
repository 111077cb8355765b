/*
 * Adapts a finished bolts Task for getScreenContents to a SingleEmitter: a fault becomes an error,
 * a non-null result a success, and a null result a NullPointerException.
 */
package com.zalletra.services

import bolts.Continuation
import bolts.Task

import io.reactivex.SingleEmitter

internal class ScreenContentsContinuation<T>(private val emitter: SingleEmitter<T>) : Continuation<T, Any> {
    override fun then(task: Task<T>): Any = when {
        task.isFaulted -> emitter.tryOnError(task.error)
        else -> {
            task.result?.let { emitter.onSuccess(it) }
                    ?: emitter.tryOnError(NullPointerException("Task result is null!"))
        }
    }
}
