/*
 * Stateless singleton used by RetryWithDelaysObservable to pair each incoming error with its
 * delay, error first.
 */
package com.renleren.common.extensions

import io.reactivex.functions.BiFunction

import kotlin.Pair

internal object RetryObservableDelayPairer : BiFunction<Throwable, Long, Pair<Throwable, Long>> {
    override fun apply(l: Throwable, r: Long): Pair<Throwable, Long> {
        return Pair(l, r)
    }
}
