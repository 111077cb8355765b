/*
 * Turns a Flowable of errors into a Flowable of timer ticks. Each error is zipped with the next
 * entry of delays, logged, and answered by a timer of that length in timeUnit.
 */
package com.renleren.common.extensions

import com.renleren.common.utils.Log

import io.reactivex.Flowable
import io.reactivex.functions.Function

import java.util.concurrent.TimeUnit

import org.reactivestreams.Publisher

class RetryWithDelaysFlowable<T, R>(private val delays: LongArray,
                                    private val tag: String,
                                    private val message: String,
                                    private val timeUnit: TimeUnit) : Function<Flowable<Throwable>, Publisher<*>> {

    override fun apply(attempts: Flowable<Throwable>): Flowable<Long> {
        // zipWith ends once the delays run out, so the returned stream completes after the last
        // pair. For example, delays [1, 5] produce at most two timers.
        return attempts.zipWith(delays.asIterable(), RetryFlowableDelayPairer).flatMap { pair ->
            val e = pair.first
            val l = pair.second
            Log.i(tag, "$message: delay retry by $l second(s) - $e")
            Flowable.timer(l, timeUnit)
        }
    }
}
