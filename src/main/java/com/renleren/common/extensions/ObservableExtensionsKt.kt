/*
 * Extension and helper functions for RxJava 2 streams that attach logging, retry policies, thread
 * switching and small operators. The log helpers build Consumer and Action callbacks whose text is
 * passed to v, i or w from the shared Log utility. The subscribe helpers plug those callbacks into
 * subscribe calls. The debugLog family checks isConsoleLogging once, when the chain is built, not
 * on each subscription. The retry helpers all use retryWhen: each upstream error is paired with a
 * delay, and the retry happens when that delay's timer fires.
 */
@file:JvmName("ObservableExtensionsKt")

package com.renleren.common.extensions

import com.renleren.common.utils.Log.i
import com.renleren.common.utils.Log.isConsoleLogging
import com.renleren.common.utils.Log.v
import com.renleren.common.utils.Log.w
import io.reactivex.Completable
import io.reactivex.Emitter
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Notification
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.android.schedulers.AndroidSchedulers.mainThread
import io.reactivex.functions.Action
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.internal.functions.Functions
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.zipWith
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Builds a reusable Consumer, so one instance can serve many subscriptions; each value is
 * formatted by vLogSuccess.
 */
fun <T> logSuccess(tag: String, msg: String) = Consumer<T> { vLogSuccess(tag, msg, it) }

fun <T> logNext(tag: String, msg: String) = Consumer<T> { vLogNext(tag, msg, it) }

/**
 * The bound on T lets the Consumer be passed straight into subscribe as the error callback.
 */
fun <T : Throwable> logError(tag: String, msg: String) = Consumer<T> { vLogError(tag, msg, it) }

fun logCompleted(tag: String, msg: String) = Action { vLogCompleted(tag, msg) }

/**
 * The value is formatted through its string template, so a null value prints as "null" instead of
 * failing.
 */
inline fun <T> vLogNext(tag: String, msg: String, it: T) = v(tag, "$msg [Next: $it]")

inline fun <T> vLogSuccess(tag: String, msg: String, it: T) = v(tag, "$msg [Success: $it]")

inline fun vLogError(tag: String, msg: String, it: Throwable?) = v(tag, "$msg [Error: $it]")

fun vLogCompleted(tag: String, msg: String) = v(tag, "$msg [Completed]")

fun vLogDisposed(tag: String, msg: String) = v(tag, "$msg [Disposed]")

fun vLogSubscribe(tag: String, msg: String) = v(tag, "$msg [Subscribe]")





/**
 * Null items are filtered out before the non-null assertion, so the assertion cannot fail on an
 * item that reaches map.
 */
fun <T : Any> Observable<T?>.unwrap(): Observable<T> =
        filter { it != null }.map { it!! }

/**
 * A null result from f becomes an empty Maybe and is dropped; a non-null result is emitted as a
 * single item.
 */
fun <T, R> Observable<T>.mapNotNull(f: (T) -> R?) = flatMapMaybe { f(it).toRxMaybe() }

/**
 * Each CharSequence is turned into a String before trimming, so the output type is always String.
 */
fun Observable<CharSequence>.trim(): Observable<String> = this.map { it.toString().trim() }

fun <T> Observable<T>.subscribeLogs(tag: String, msg: String) =
        subscribe(logNext(tag, msg), logError(tag, msg), logCompleted(tag, msg))

fun <T> Observable<T>.subscribeErrors(tag: String, msg: String) =
        subscribe(Functions.emptyConsumer(), logError(tag, msg), logCompleted(tag, msg))

/**
 * Items are discarded and each error is logged before resubscribing, up to 10 times. If the
 * eleventh error arrives, it is logged again by the subscribe error callback.
 */
fun <T> Observable<T>.subscribeRetryOnError(tag: String, msg: String) =
        ignoreElements()
                .doOnError(logError(tag, msg))
                .retry(10)
                .subscribe(logCompleted(tag, msg), logError(tag, msg))

/**
 * Mapping to Unit lets onErrorReturnItem supply a value of the right type. A source error is
 * logged as a warning, becomes one Unit item and then completion, so the completed callback runs.
 */
fun <T> Observable<T>.subscribeLogIgnoreErrors(tag: String, msg: String) =
        map { Unit }
                .doOnError { w(tag, "$msg Error (ignoring)", it) }
                .onErrorReturnItem(Unit)
                .ignoreElements()
                .subscribe(logCompleted(tag, msg), logError(tag, msg))

fun <T : Any> Maybe<T>.subscribeLogs(tag: String, msg: String) =
        subscribe(logSuccess(tag, msg), logError(tag, msg), logCompleted(tag, msg))

/**
 * Unlike the Observable version, no completion callback is given, so an empty Maybe completes
 * silently.
 */
fun <T : Any> Maybe<T>.subscribeErrors(tag: String, msg: String) =
        subscribe(Functions.emptyConsumer(), logError(tag, msg))

fun <T> Single<T>.subscribeLogs(tag: String, msg: String) =
        subscribe(logSuccess(tag, msg), logError(tag, msg))

fun <T> Single<T>.subscribeErrors(tag: String, msg: String) =
        subscribe(Functions.emptyConsumer(), logError(tag, msg))

fun Completable.subscribeLogs(tag: String, msg: String) =
        subscribe(logCompleted(tag, msg), logError(tag, msg))

fun Completable.subscribeErrors(tag: String, msg: String) =
        subscribe(Functions.EMPTY_ACTION, logError(tag, msg))

fun Completable.subscribeRetryOnError(tag: String, msg: String) =
        doOnError(logError(tag, msg))
                .retry(10)
                .subscribe(logCompleted(tag, msg), logError(tag, msg))

/**
 * Errors are logged as warnings and replaced by completion, so downstream sees success whether or
 * not the source failed.
 */
fun Completable.onErrorLogAndComplete(tag: String, msg: String) =
        doOnError { w(tag, "$msg Error -> continuing anyway…", it) }
                .onErrorComplete()

/**
 * Same conversion as subscribeLogIgnoreErrors without logging: the returned Completable completes
 * both on normal completion and on error.
 */
fun <T> Observable<T>.ignoreElementsAndErrors() =
        map { Unit }
                .onErrorReturnItem(Unit)
                .ignoreElements()

/**
 * The mapper receives the original error and its result is re-emitted as the new error, for
 * example to wrap a low-level exception in a domain one.
 */
fun <T> Single<T>.mapError(mapper: (Throwable) -> Throwable?) = onErrorResumeNext { Single.error(mapper(it)) }

fun Completable.mapError(mapper: (Throwable) -> Throwable?) = onErrorResumeNext { Completable.error(mapper(it)) }

/**
 * The explicit Function type picks the onErrorResumeNext overload that takes a function, not the
 * one that takes a fallback Observable.
 */
fun <T> Observable<T>.mapError(mapper: (Throwable) -> Throwable?) =
        onErrorResumeNext(Function<Throwable, Observable<T>> { error -> Observable.error(mapper(error)) })


/**
 * The callable runs on the computation scheduler and the result or error is delivered on the main
 * thread.
 */
fun <T> singleAsync(callable: () -> T) = Single.fromCallable(callable).subscribeOn(Schedulers.computation()).observeOn(mainThread())

/**
 * The check happens when the chain is assembled, so turning console logging on later does not
 * affect a chain that has already been built.
 */
fun <T> Observable<T>.debugLog(msg: String = "") = if (isConsoleLogging())
    doOnEach { debugLogOnEach("ObservableDebug", msg, it) }
            .doOnDispose { vLogDisposed("ObservableDebug", msg) }
            .doOnSubscribe { vLogSubscribe("ObservableDebug", msg) }
else
    this

/**
 * Each Notification is routed by its kind: value for next, error for error, and plain text for
 * completion.
 */
fun <T : Any?> debugLogOnEach(tag: String, msg: String, notification: Notification<T>) = when {
    notification.isOnNext -> v(tag, "$msg [Next: ${notification.value}]")
    notification.isOnError -> v(tag, "$msg [Error: ${notification.error}]")
    notification.isOnComplete -> v(tag, "$msg [Completed]")
    else -> throw NotImplementedError()
}

/**
 * The value is asserted non-null only in the onNext branch, where f formats it. For example, f
 * could return an item's id instead of its full toString.
 */
inline fun <T : Any?> debugLogOnEach(tag: String, msg: String, notification: Notification<T>, f: (T) -> String) = when {
    notification.isOnNext -> v(tag, "$msg [Next: ${f(notification.value!!)}]")
    notification.isOnError -> v(tag, "$msg [Error: ${notification.error}]")
    notification.isOnComplete -> v(tag, "$msg [Completed]")
    else -> throw NotImplementedError()
}

fun <T> Observable<T>.debugLog(tag: String, msg: String) = if (isConsoleLogging())
    doOnEach { debugLogOnEach(tag, msg, it) }
            .doOnDispose { vLogDisposed(tag, msg) }
            .doOnSubscribe { vLogSubscribe(tag, msg) }
else
    this

/**
 * Marked crossinline because f is called from inside the doOnEach lambda, not directly in this
 * inline body.
 */
inline fun <T> Observable<T>.debugLog(tag: String, msg: String, crossinline f: (T) -> String) = if (isConsoleLogging())
    doOnEach { debugLogOnEach(tag, msg, it, f) }
            .doOnDispose { v(tag, "$msg [Disposed]") }
            .doOnSubscribe { v(tag, "$msg [Subscribe]") }
else
    this

/**
 * For Flowable, only notifications and subscription are logged; cancellation is not.
 */
fun <T> Flowable<T>.debugLog(tag: String, msg: String) = if (isConsoleLogging())
    doOnEach { debugLogOnEach(tag, msg, it) }
            .doOnSubscribe { v(tag, "$msg [Subscribe]") }
else
    this

fun <T> Single<T>.debugLog(tag: String, msg: String) = if (isConsoleLogging())
    doOnSuccess { v(tag, "$msg [Success: $it]") }
            .doOnError { v(tag, "$msg [Error: $it]") }
            .doOnDispose { v(tag, "$msg [Disposed]") }
            .doOnSubscribe { v(tag, "$msg [Subscribe]") }
else
    this

fun <T> Maybe<T>.debugLog(tag: String, msg: String) = if (isConsoleLogging())
    doOnSuccess { v(tag, "$msg [Success: $it]") }
            .doOnError { v(tag, "$msg [Error: $it]") }
            .doOnComplete { v(tag, "$msg [Completed]") }
            .doOnDispose { v(tag, "$msg [Disposed]") }
            .doOnSubscribe { v(tag, "$msg [Subscribe]") }
else
    this

fun Completable.debugLog(tag: String, msg: String) = if (isConsoleLogging())
    doOnComplete { v(tag, "$msg [Completed]") }
            .doOnError { v(tag, "$msg [Error: $it]") }
            .doOnDispose { v(tag, "$msg [Disposed]") }
            .doOnSubscribe { v(tag, "$msg [Subscribe]") }
else
    this

/**
 * Each error is zipped with the next delay, giving waits of 5, 10 and then 20 seconds. On the
 * fourth error, the delay list is used up and the zipped stream completes, so retries stop.
 */
fun <T> Observable<T>.retryWithBackoff(TAG: String, message: String) =
        retryWhen {
            // Observable.just is recreated each time retryWhen calls this handler, so the delay
            // sequence restarts for every new subscription.
            Observables.zip(it, Observable.just(5, 10, 20))
                    .flatMap { (err: Throwable, delay: Int) ->
                        i(TAG, "$message: delay retry by $delay second(s) - $err")
                        Observable.timer(delay.toLong(), TimeUnit.SECONDS)
                    }
        }


/**
 * Retries without limit, waiting the same delay after every error. Logging happens only when a tag
 * is given, and a null message prints as "null".
 */
fun <T> Observable<T>.retryWithDelay(delay: Long, timeUnit: TimeUnit, tag: String? = null, message: String? = null) =
        retryWhen { attempts ->
            attempts.flatMap { err ->
                if (tag != null) i(tag, "$message: delay retry by $delay $timeUnit - $err")
                Observable.timer(delay, timeUnit)
            }
        }

/**
 * A Single's retryWhen works on a Flowable of errors, so the timer here must be a Flowable.
 */
fun <T> Single<T>.retryWithDelay(delay: Long, timeUnit: TimeUnit, tag: String? = null, message: String? = null) =
        retryWhen { attempts ->
            attempts.flatMap { err ->
                if (tag != null) i(tag, "$message: delay retry by $delay $timeUnit - $err")
                Flowable.timer(delay, timeUnit)
            }
        }

// Emits the retry delays 0, 1, 5, 10, 30, then 60 more for every further step.
private fun infiniteMinuteObservable(): Flowable<Long> = Flowable.generate<Long, Long>(Callable<Long> { 0L }, BiFunction<Long, Emitter<Long>, Long> { o, emitter ->
    when (o) {
        0L -> 0L
        1L -> 1L
        2L -> 5L
        3L -> 10L
        4L -> 30L
        else -> 60 * (o - 4)
    }.also { emitter.onNext(it) }
    // The state counts the delays already emitted. For example, the seventh request has state 6
    // and emits 60 * (6 - 4) = 120.
    o + 1
})

/**
 * With the defaults, the waits are 0, 1, 5, 10, 30, 60, 120 and so on, in minutes. The generator
 * restarts for each subscriber, so every new subscription starts again from 0.
 */
fun <T> Single<T>.retryWithFlowable(TAG: String, message: String?, timeUnit: TimeUnit = TimeUnit.MINUTES, delayEmitter: Flowable<Long> = infiniteMinuteObservable()) =
        retryWhen {
            // zipWith pairs the n-th error with the n-th delay, so the delay grows with the number
            // of failed attempts.
            it.zipWith(delayEmitter).flatMap { (err: Throwable, delay: Long) ->
                i(TAG, "$message: delay retry by $delay second(s) - $err")
                Single.timer(delay, timeUnit).toFlowable()
            }
        }

fun Completable.retryWithFlowable(TAG: String, message: String?, timeUnit: TimeUnit = TimeUnit.MINUTES, delayEmitter: Flowable<Long> = infiniteMinuteObservable()) =
        retryWhen {
            it.zipWith(delayEmitter).flatMap { (err: Throwable, delay: Long) ->
                i(TAG, "$message: delay retry by $delay second(s) - $err")
                Single.timer(delay, timeUnit).toFlowable()
            }
        }

/**
 * Each delay is used once and in order. For example, delays 1, 2 and 4 allow three retries; after
 * that, no retry follows. With no delays, the zip completes at once and no retry happens.
 */
fun <T> Single<T>.retryWithDelays(tag: String? = null, message: String? = null, timeUnit: TimeUnit, vararg delays: Long) =
        retryWhen { attempts ->
            attempts.zipWith(delays.asIterable())
            { t: Throwable, delay: Long ->
                t to delay
            }
                    .flatMap { (err: Throwable, delay: Long) ->
                        if (tag != null) i(tag, "$message: delay retry by $delay $timeUnit - $err")
                        Flowable.timer(delay, timeUnit)
                    }
        }

fun <T> Observable<T>.retryWithDelays(tag: String? = null, message: String? = null, timeUnit: TimeUnit, vararg delays: Long) =
        retryWhen { attempts ->
            attempts.zipWith(delays.asIterable())
            { t: Throwable, delay: Long ->
                t to delay
            }
                    .flatMap { (err: Throwable, delay: Long) ->
                        if (tag != null) i(tag, "$message: delay retry by $delay $timeUnit - $err")
                        Observable.timer(delay, timeUnit)
                    }
        }

fun Completable.retryWithDelays(tag: String? = null, message: String? = null, timeUnit: TimeUnit, vararg delays: Long) =
        retryWhen { attempts ->
            attempts.zipWith(delays.asIterable())
            { t: Throwable, delay: Long ->
                t to delay
            }
                    .flatMap { (err: Throwable, delay: Long) ->
                        if (tag != null) i(tag, "$message: delay retry by $delay $timeUnit - $err")
                        Flowable.timer(delay, timeUnit)
                    }
        }

/**
 * Same as the tagged overload but without logging; the error in each pair is ignored.
 */
fun Completable.retryWithDelays(timeUnit: TimeUnit, vararg delays: Long) =
        retryWhen {
            it.zipWith(delays.asIterable())
            { t: Throwable, i: Long ->
                t to i
            }
                    .flatMap { (_: Throwable, i: Long) ->
                        Flowable.timer(i, timeUnit)
                    }
        }

/**
 * Adapts Kotlin lambdas to the Callable and BiFunction that Flowable.generate expects. The
 * generator emits through the emitter and returns the next state.
 */
inline fun <T, S> Flowables.generate(crossinline initialState: () -> S, crossinline generator: (S, Emitter<T>) -> S) =
        Flowable.generate<T, S>(Callable<S> { initialState() }, BiFunction<S, Emitter<T>, S> { o, emitter -> generator(o, emitter) })

/**
 * observeOn moves only the downstream work to the main thread; the upstream stays where it was.
 */
fun <T> Observable<T>.onUiThread() = observeOn(mainThread())

fun <T> Maybe<T>.onUiThread() = observeOn(mainThread())

fun <T> Single<T>.onUiThread() = observeOn(mainThread())

fun Completable.onUiThread() = observeOn(mainThread())

fun <T> Observable<T>.onBgThread() = observeOn(Schedulers.computation())

fun <T> Maybe<T>.onBgThread() = observeOn(Schedulers.computation())

fun <T> Single<T>.onBgThread() = observeOn(Schedulers.computation())

fun Completable.onBgThread(): Completable = observeOn(Schedulers.computation())

/**
 * subscribeOn sets the thread on which the subscription starts and the upstream runs, wherever in
 * the chain it is placed.
 */
fun <T> Observable<T>.subOnIo() = subscribeOn(Schedulers.io())

fun <T> Maybe<T>.subOnIo() = subscribeOn(Schedulers.io())

fun <T> Single<T>.subOnIo() = subscribeOn(Schedulers.io())

fun Completable.subOnIo(): Completable = subscribeOn(Schedulers.io())

/**
 * Because observeOn comes first, both x and everything downstream of it run on the main thread.
 */
fun <T> Observable<T>.doOnNextUI(x: (T) -> Unit) = observeOn(AndroidSchedulers.mainThread()).doOnNext(Consumer(x))

fun <T> Single<T>.doOnSuccessUI(x: (T) -> Unit) = observeOn(AndroidSchedulers.mainThread()).doOnSuccess(Consumer(x))

/**
 * Works like distinctUntilChanged, except that a repeated value passes again once no new distinct
 * value has arrived for the timeout. For example, with a timeout of 1s, A at 0s passes, A at 0.5s
 * is dropped, the timer fires at 1s and opens a new window, and A at 2s passes.
 */
fun <T> Observable<T>.distinctUntilChangedWithTimeout(timeout: Long, unit: TimeUnit): Observable<T> {
    // share lets both the window boundary and the windows read one upstream subscription instead
    // of two.
    val shared = share()
    // The boundary runs its own distinctUntilChanged over the whole stream, so repeats do not
    // restart the timer; switchMap drops the old timer when a new distinct value comes.
    return shared.window(shared.distinctUntilChanged().switchMap { Observable.timer(timeout, unit) })
            .switchMap { it.distinctUntilChanged() }
}

/**
 * Same windowing as the overload above, with comparer deciding which values count as equal in both
 * the boundary and the windows.
 */
fun <T> Observable<T>.distinctUntilChangedWithTimeout(timeout: Long, unit: TimeUnit, comparer: io.reactivex.functions.BiPredicate<T, T>): Observable<T> {
    val shared = share()
    return shared.window(shared.distinctUntilChanged(comparer).switchMap { Observable.timer(timeout, unit) })
            .switchMap { it.distinctUntilChanged(comparer) }
}

fun <T> T?.toRxMaybe(): Maybe<T> = if (this != null) Maybe.just(this) else Maybe.empty()

fun <T> T.toRxSingle(): Single<T> = Single.just(this)

/**
 * The AtomicBoolean is created once per doOnFirst call, so f runs for only one item even across
 * many subscriptions to the returned Observable.
 */
fun <T> Observable<T>.doOnFirst(f: (T) -> Unit) = doOnNext(object : Consumer<T> {
    val hasRun = AtomicBoolean(false)

    override fun accept(t: T) {
        // compareAndSet lets only one caller switch the flag, even when items arrive on different
        // threads.
        if (hasRun.compareAndSet(false, true)) {
            f(t)
        }
    }
})

/**
 * Each source item is replaced by the latest value from observable. Source items that arrive
 * before observable has emitted anything are dropped.
 */
fun <T, R> Observable<T>.replaceWithLatestFrom(observable: Observable<R>) =
        withLatestFrom(observable, BiFunction { _: T, d: R -> d })
