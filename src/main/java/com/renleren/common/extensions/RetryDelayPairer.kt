/*
 * Stateless singleton combiner that pairs an error with a delay value, with the error first.
 */
package com.renleren.common.extensions

import io.reactivex.functions.BiFunction

import kotlin.Pair

internal object RetryDelayPairer : BiFunction<Throwable, Long, Pair<Throwable, Long>> {
    override fun apply(l: Throwable, r: Long): Pair<Throwable, Long> {
        return Pair(l, r)
    }
}
