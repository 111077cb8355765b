package com.zalletra.app

import android.content.IntentFilter
import android.net.ConnectivityManager
import com.cantrowitz.rxbroadcast.RxBroadcast
import com.renleren.common.extensions.appContext
import com.renleren.common.utils.Log
import com.renleren.common.utils.NetworkingUtils
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.zipWith
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

object NetworkObservable {

    /**
     * Whether the device is connected to a network: the current state on subscription, then each
     * change that the system broadcasts.
     */
    @JvmStatic
    fun getInternetConnectionObservable(): Observable<Boolean> =
            RxBroadcast.fromBroadcast(appContext, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
                    .map { NetworkingUtils.isConnectedToANetwork() }
                    .startWith(Observable.fromCallable { NetworkingUtils.isConnectedToANetwork() })
                    .distinctUntilChanged()
}

/**
 * Waits until the device is connected, then emits once and completes. The item only signals the
 * connection; it carries no value of T.
 */
@Suppress("UNCHECKED_CAST")
fun <T> observeInternetThenFlat(): Maybe<T> =
        NetworkObservable.getInternetConnectionObservable()
                .filter { it }
                .firstElement()
                .map { it as T }

/**
 * Infinite delay sequence for retries: 0, 1, 5, 10, 30, then (state - 4) * 60, so 60, 120, 180 and
 * growing by 60 per attempt. It never completes, so retries never stop on their own.
 */
fun infiniteMinuteObservable(): Flowable<Long> {
    return Flowable.generate(Callable { 0L }, BiFunction { state, output ->
        output.onNext(when (state) {
            0L   -> 0
            1L   -> 1
            2L   -> 5
            3L   -> 10
            4L   -> 30
            else -> (state - 4) * 60
        })
        state + 1
    })
}

/**
 * Emits 0, 1, 2, … forever, one value per request.
 */
fun infiniteLongObservable(): Flowable<Long> {
    return Flowable.generate(Callable { 0L }, BiFunction { state, output ->
        output.onNext(state)
        state + 1L
    })
}

/**
 * The vararg delays form a finite stream. Once every delay has been paired with a failure, no
 * further retry is scheduled and the next failure ends the call with its error.
 */
fun <T> Single<T>.retryWithInternet(TAG: String, message: String? =null, timeUnit: TimeUnit, vararg delays: Long): Single<T>
        = retryWithInternet(TAG, message, timeUnit, Flowable.fromIterable(delays.asIterable()))

fun Completable.retryWithInternet(TAG: String, message: String?=null, timeUnit: TimeUnit, vararg delays: Long): Completable =
    this.retryWithInternet(TAG, message, timeUnit, Flowable.fromIterable(delays.asIterable()))

fun <T> Single<T>.retryWithInternet(TAG: String,
                                    message: String? =null,
                                    timeUnit: TimeUnit = TimeUnit.MINUTES,
                                    delayEmitter: Flowable<Long> = infiniteMinuteObservable()): Single<T> {
    // Each failure is zipped with the next delay. The source is resubscribed only after the timer
    // fires and observeInternetThenFlat yields a value.
    return this.retryWhen { attempts ->
        // The -1 after the last delay pairs with the failure that has no delay left, and ends the call.
        attempts.zipWith(delayEmitter.concatWith(Flowable.just(-1L))).flatMap {
            if (it.second < 0) return@flatMap Flowable.error<T>(it.first)
            Log.i(TAG, "$message: delay retry by ${it.second} second(s) - ${it.first}")
            // it.first is the error that caused the attempt, and it.second is the delay in
            // timeUnit.
            Single.timer(it.second, timeUnit).flatMap { observeInternetThenFlat<T>().toSingle() }.toFlowable()
        }
    }
}

fun Completable.retryWithInternet(TAG: String,
                                  message: String?=null,
                                  timeUnit: TimeUnit = TimeUnit.MINUTES,
                                  delayEmitter: Flowable<Long> = infiniteMinuteObservable()): Completable {
    return this.retryWhen { attempts ->
        attempts.zipWith(delayEmitter.concatWith(Flowable.just(-1L))).flatMap {
            if (it.second < 0) return@flatMap Flowable.error<Any?>(it.first)
            Log.i(TAG, "$message: delay retry by ${it.second} second(s) - ${it.first}")
            Single.timer(it.second, timeUnit).flatMap { observeInternetThenFlat<Any?>().toSingle() }.toFlowable()
        }
    }
}
