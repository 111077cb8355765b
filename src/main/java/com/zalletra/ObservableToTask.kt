/*
 * Bridges RxJava Observable, Completable and Single into Bolts tasks. Each subscribes straight
 * away and completes a TaskCompletionSource from the first result or from an error.
 */
package com.zalletra

import bolts.Task
import bolts.TaskCompletionSource

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

fun <T> Observable<T>.toTask(): Task<T> {
    val taskCompletionSource = TaskCompletionSource<T>()
    // take(1) emits one item and then completes. trySetResult is needed in the completion branch:
    // after an item it returns false instead of throwing, and an empty stream yields a null
    // result.
    take(1)
            .subscribe({
                taskCompletionSource.setResult(it)
            }, {
                taskCompletionSource.setError(it as java.lang.Exception)
            }, {
                taskCompletionSource.trySetResult(null)
            })
    return taskCompletionSource.task
}

fun Completable.toTask(): Task<Unit> {
    val taskCompletionSource = TaskCompletionSource<Unit>()
    this.subscribe({
        // A Completable carries no value, so the Task<Unit> result is null.
        taskCompletionSource.setResult(null)
    }, {
        taskCompletionSource.setError(it as Exception)
    })
    return taskCompletionSource.task
}

fun <T> Single<T>.toTask(): Task<T> {
    val taskCompletionSource = TaskCompletionSource<T>()
    subscribe({
        taskCompletionSource.setResult(it)
    }, {
        taskCompletionSource.setError(it as Exception)
    })
    return taskCompletionSource.task
}
