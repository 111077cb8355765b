/*
 * Small, independent top-level helpers for toasts, swallowing or handling exceptions, timing and
 * systrace sections, turning an Animator's end into an Rx Completable, destructuring a Location,
 * and walking a Cursor. They share no state and need no call order. The Cursor helpers close the
 * cursor through use once iteration ends, even when the callback throws.
 */
package com.renleren.common.extensions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.TargetApi
import android.database.Cursor
import android.location.Location
import android.os.Build
import android.os.Handler
import android.os.SystemClock
import android.os.Trace
import android.support.v4.app.Fragment
import android.widget.Toast

import com.renleren.common.CFApp
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.google.gson.reflect.TypeToken

import io.reactivex.Completable

import java.io.IOException
import java.lang.reflect.Type

fun appToast(text: String) {
    CodeUtils.toast(text)
}

fun Fragment.toast(message: CharSequence): Toast {
    // activity!! throws if the fragment is not attached. The Toast returned has already been
    // shown.
    return Toast.makeText(activity!!, message, Toast.LENGTH_SHORT).apply { show() }
}

@Suppress("NOTHING_TO_INLINE")
inline fun String.debugToast(): String = apply {
    // apply returns the same string, so this can sit inside an expression chain. The toast appears
    // only when CFApp.isTestDevice is true.
    if (CFApp.isTestDevice) CodeUtils.toast(this)
}

fun ltoast(text: String) {
    CodeUtils.ltoast(text)
}

/**
 * Catches Throwable, so Errors are swallowed too. It logs only when a tag is given, using the
 * exception message when msg is null. A null result cannot tell a failure apart from f returning
 * null.
 */
inline fun <T> nullIfError(tag: String? = null, msg: String? = null, f: () -> T?): T? {
    return try {
        f()
    } catch (e: Throwable) {
        if (tag != null) Log.w(tag, msg ?: e.message, e)
        null
    }
}

/**
 * Only Exception is caught, so Errors still propagate. The handler's value replaces the result.
 */
inline fun <T> (() -> T).tryInvoke(onException: (e: Exception) -> T): T = try {
    invoke()
} catch (e: Exception) {
    onException(e)
}

/**
 * "  a " gives "a", and "   " or null gives null.
 */
fun CharSequence?.trimToNull() = this?.trim().let { if (!it.isNullOrEmpty()) it else null }
fun String?.trimToNull(): String? = this?.trim()?.let { if (it.isNotEmpty()) it else null }

@TargetApi(18)
inline fun <T> trace(sectionName: String, f: () -> T): T {
    // Below API 18 this throws instead of running f without tracing.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) throw Exception("SDK 18 required")
    try {
        Trace.beginSection(sectionName)
        return f()
    } finally {
        Trace.endSection()
    }
}

inline fun <T> trace(f: () -> T): Pair<T, Long> {
    // uptimeMillis does not count deep sleep. If f throws, no Pair is returned.
    val startTime = SystemClock.uptimeMillis()
    val result: T = f()
    val time = SystemClock.uptimeMillis() - startTime
    return Pair<T, Long>(result, time)
}

fun Animator.completes(): Completable {
    // Subscribing only adds a listener and does not start the animator. Cancelling an animator
    // also reaches onAnimationEnd, so that completes too.
    return Completable.create { emitter ->
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                emitter.onComplete()
            }
        })
    }
}

/**
 * Allows val (lat, lng) = location.
 */
operator fun Location.component1(): Double = latitude
operator fun Location.component2(): Double = longitude

private inline fun <reified T> typeToken(): java.lang.reflect.Type = object : TypeToken<T>() {}.type

/**
 * The Runnable is returned so the caller can later pass it to removeCallbacks.
 */
fun Handler.postDelayed(duration: CFDuration, action: () -> Unit) =
        Runnable { action() }.apply { postDelayed(this, duration.asMillis) }

// IO EXTENSIONS ---------------------------------------------------------------------------------

@Throws(IOException::class)
fun Cursor.each(f: (Cursor) -> Unit) {
    // Rows are visited in order from the first row. An empty cursor calls f zero times.
    use { cursor -> if (cursor.moveToFirst() && cursor.count > 0) while (!cursor.isAfterLast) {f(cursor); cursor.moveToNext()} }
}

@Throws(IOException::class)
fun <T> Cursor.map(f: (Cursor) -> T): List<T> {
    val list = mutableListOf<T>()
    // Each row's mapped value is added in cursor order, and the list is copied to a read-only one.
    use { cursor -> if (cursor.moveToFirst() && cursor.count > 0) while (!cursor.isAfterLast) {list.add(f(cursor)); cursor.moveToNext()} }
    return list.toList()
}
