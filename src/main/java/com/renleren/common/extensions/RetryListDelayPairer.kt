/*
 * Stateless singleton used by RetryWithDelaysFlowableList to pair each error with its delay or end
 * marker.
 */
package com.renleren.common.extensions

import io.reactivex.functions.BiFunction

import kotlin.Pair

internal object RetryListDelayPairer : BiFunction<Throwable, Long, Pair<Throwable, Long>> {
    override fun apply(l: Throwable, r: Long): Pair<Throwable, Long> {
        return Pair(l, r)
    }
}
