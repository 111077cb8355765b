/*
 * Number and text helpers: readable byte sizes, dp-to-pixel conversion by ImageUtils density,
 * fixed-decimal formatting, and null-tolerant CharSequence checks. Most are single expressions.
 * The file-size conversion chooses a 1024-based unit from the value's magnitude.
 */
@file:JvmName("ScalarExtensions")

package com.renleren.common.extensions

import android.support.annotation.ColorInt

import com.renleren.common.utils.HSVColor
import com.renleren.common.utils.ImageUtils

import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Date

import kotlin.math.log10
import kotlin.math.pow
import kotlin.math.roundToInt

// COMMON EXTENSIONS -----------------------------------------------------------------------------

fun Long.toReadableFileSize(toMB: Boolean = false, fromKB: Boolean = false): String {
    // Zero and negative sizes give "0" with no unit.
    if (this <= 0) return "0"

    val size = this * if (fromKB) 1024 else 1
    val units = arrayOf("B", "kB", "MB", "GB", "TB")
    // For 1536, log10(1536)/log10(1024) is about 1.06, which truncates to 1, so kB. With toMB the
    // unit is always MB.
    val digitGroups = if (toMB) 2 else (log10(size.toDouble()) / log10(1024.0)).toInt()

    // The "#,##0" pattern keeps no decimals, so 1536 / 1024 = 1.5 prints as "2 kB".
    return DecimalFormat("#,##0").format(size / 1024.0.pow(digitGroups)) + " " + units[digitGroups]
}

fun Int.toReadableFileSize(toMB: Boolean = false, fromKB: Boolean = false): String {
    return toLong().toReadableFileSize(toMB, fromKB)
}

fun Int.toHex(): String = Integer.toHexString(this)

/** This value in dp, converted to pixels and rounded. */
@get:JvmName("dp")
val Int.dp get() = (this * ImageUtils.getDensity()).roundToInt()

/** This value in dp, converted to pixels. */
@get:JvmName("dpF")
val Int.dpF get() = this * ImageUtils.getDensity()

/** This value in dp, converted to pixels and rounded. */
@get:JvmName("dp")
val Float.dp get() = (this * ImageUtils.getDensity()).roundToInt()

/** This value in dp, converted to pixels and rounded. */
@get:JvmName("dp")
val Double.dp get() = (this * ImageUtils.getDensity()).roundToInt()

/**
 * String.format uses the default locale, so the decimal separator may be a comma.
 * 3.14159.format(2) gives "3.14".
 */
fun Double.format(decimals: Int): String = "%.${decimals}f".format(this)
fun Float.format(decimals: Int): String = "%.${decimals}f".format(this)

fun Long.toDate() = Date(this)

/**
 * Keeps order and drops "" but keeps blank strings such as " ".
 */
fun <T : CharSequence> Array<out T>.filterNotEmpty(): List<T> =
        filterTo(ArrayList()) { it.isNotEmpty() }

fun <T : CharSequence> List<T>.filterNotEmpty(): List<T> =
        filterTo(ArrayList()) { it.isNotEmpty() }

inline fun <R> Boolean.whenTrue(block: () -> R): R? = if (this) block() else null

fun CharSequence?.hasChars() = this?.isNotEmpty() == true
fun CharSequence?.hasText() = this?.isNotBlank() == true

fun CharSequence?.isNumeric(): Boolean {
    if (this == null || length == 0) return false
    // isDigit accepts any Unicode digit. "-1" and "1.5" give false.
    return all { it.isDigit() }
}

/**
 * Builds an HSVColor from this ARGB int, lets the block change it, and returns the resulting
 * color().
 */
@ColorInt
fun Int.hsv(block: HSVColor.() -> Any?): Int = HSVColor(this).apply(block).color()
