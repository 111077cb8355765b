/*
 * Like RetryWithDelaysFlowable, but an end marker appended to the delays makes the error that
 * comes after the last delay surface as an error instead of a completion.
 */
package com.renleren.common.extensions

import com.renleren.common.utils.Log

import io.reactivex.Flowable
import io.reactivex.functions.Function

import java.util.concurrent.TimeUnit

import org.reactivestreams.Publisher

class RetryWithDelaysFlowableList<T, R>(private val delays: LongArray,
                                        private val tag: String,
                                        private val message: String,
                                        private val timeUnit: TimeUnit) : Function<Flowable<Throwable>, Publisher<*>> {

    override fun apply(attempts: Flowable<Throwable>): Flowable<Long> {
        // -1 marks the end of the delays: the last error is passed on
        return attempts.zipWith(delays.toMutableList().apply { add(-1) }, RetryListDelayPairer).flatMap { pair ->
            val e = pair.first
            val l = pair.second
            when {
                // Any delay equal to -1 is treated as the end marker, including one given by the
                // caller, so it ends retries early.
                l != -1L -> {
                    Log.i(tag, "$message: delay retry by $l second(s) - $e")
                    Flowable.timer(l, timeUnit)
                }
                else -> Flowable.error<Long>(e)
            }
        }
    }
}
