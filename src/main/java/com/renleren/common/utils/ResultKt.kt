/*
 * Wraps Rx values and errors in Result. onErrorReturn turns an error into a final Result item, so
 * the stream completes instead of failing.
 */
@file:JvmName("ResultKt")

package com.renleren.common.utils

import io.reactivex.Observable
import io.reactivex.Single

fun <T : Any> Observable<T>.toResult() = this.map { Result(it) }.onErrorReturn { Result(it) }

fun <T : Any> Single<T>.toResult() = this.map { Result(it) }.onErrorReturn { Result(it) }

fun <T : Any> T.wrapInResult(): Result<T> = Result(this)

fun <R, T : Throwable> T.wrapErrorInResult(): Result<R> = Result(this)
