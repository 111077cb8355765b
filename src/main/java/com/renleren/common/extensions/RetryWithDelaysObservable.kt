/*
 * Observable counterpart of RetryWithDelaysFlowable. Each incoming error is paired with the next
 * delay, logged, and mapped to a timer of that length in timeUnit.
 */
package com.renleren.common.extensions

import com.renleren.common.utils.Log

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import java.util.concurrent.TimeUnit

class RetryWithDelaysObservable<T, R>(private val delays: LongArray,
                                      private val tag: String,
                                      private val message: String,
                                      private val timeUnit: TimeUnit) : Function<Observable<Throwable>, ObservableSource<*>> {

    override fun apply(attempts: Observable<Throwable>): Observable<Long> {
        // Once the delays are used up, the zip completes and further errors get no timer. For
        // example, delays [3] give one retry tick.
        return attempts.zipWith(delays.asIterable(), RetryObservableDelayPairer).flatMap { pair ->
            val e = pair.first
            val l = pair.second
            Log.i(tag, "$message: delay retry by $l second(s) - $e")
            Observable.timer(l, timeUnit)
        }
    }
}
