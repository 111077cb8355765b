/*
 * Adapts the bolts Task behind getURL to a SingleEmitter: a fault is sent as an error, a non-null
 * result as success, and a null result as a NullPointerException.
 */
package com.zalletra.services

import bolts.Continuation
import bolts.Task

import io.reactivex.SingleEmitter

internal class UrlContinuation<T>(private val emitter: SingleEmitter<T>) : Continuation<T, Any> {
    override fun then(task: Task<T>): Any = when {
        task.isFaulted -> emitter.tryOnError(task.error)
        else -> {
            task.result?.let { emitter.onSuccess(it) }
                    ?: emitter.tryOnError(NullPointerException("Task result is null!"))
        }
    }
}
