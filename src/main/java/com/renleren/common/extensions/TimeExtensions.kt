/*
 * Date, Calendar and OffsetDateTime helpers. Int extensions build a CFDuration whose unit is a
 * Calendar field constant and whose value is passed to Calendar.add. The plus and minus operators
 * clone the Calendar before applying it, while plusAssign and minusAssign change the receiver.
 * isInTheLast compares a Date with a cutoff derived from the current time, either by fixed
 * milliseconds or by calendar arithmetic. The OffsetDateTime helpers format ISO strings truncated
 * to whole seconds, or short localized strings.
 */
package com.renleren.common.extensions

import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneOffset
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.DateTimeFormatter.ISO_DATE_TIME
import org.threeten.bp.format.DateTimeFormatter.ISO_LOCAL_DATE_TIME
import org.threeten.bp.format.FormatStyle
import org.threeten.bp.temporal.ChronoUnit
import java.util.Calendar
import java.util.Calendar.DAY_OF_MONTH
import java.util.Calendar.HOUR
import java.util.Calendar.HOUR_OF_DAY
import java.util.Calendar.MILLISECOND
import java.util.Calendar.MINUTE
import java.util.Calendar.MONTH
import java.util.Calendar.SECOND
import java.util.Calendar.YEAR
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeUnit.HOURS
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.MINUTES

/**
 * The cutoff is now minus the span, inclusive: with t = 2 and HOURS, a date exactly two hours old
 * counts, and any future date also counts.
 */
inline fun Date.isInTheLast(t: Long, timeUnit: TimeUnit) = this.time >= Date().time - timeUnit.toMillis(t)
/**
 * Going through Calendar.add makes month and day steps follow calendar lengths rather than fixed
 * millisecond counts; the clone keeps the shared instance from getInstance unchanged.
 */
inline fun Date.isInTheLast(duration: CFDuration) = this.time >= (Calendar.getInstance().clone() as Calendar).apply { add(duration.unit, -duration.value) }.timeInMillis
/**
 * Plain negation of the check, so a date exactly on the cutoff is not "not in the last".
 */
inline fun Date.isNotInTheLast(t: Long, timeUnit: TimeUnit) = !(this.time >= Date().time - timeUnit.toMillis(t))
inline fun Date.isNotInTheLast(duration: CFDuration) = !(this.time >= (Calendar.getInstance().clone() as Calendar).apply { add(duration.unit, -duration.value) }.timeInMillis)

inline var Calendar.day: Int
    get() = this[DAY_OF_MONTH]
    set(value) = this.set(DAY_OF_MONTH, value)
/**
 * Reads and writes the 24-hour field (0–23), whereas Int.h below builds its duration on HOUR; both
 * move the time by the same number of hours when used with add.
 */
inline var Calendar.hour: Int
    get() = this[HOUR_OF_DAY]
    set(value) = this.set(HOUR_OF_DAY, value)
inline var Calendar.minute: Int
    get() = this[MINUTE]
    set(value) = this.set(MINUTE, value)
inline var Calendar.second: Int
    get() = this[SECOND]
    set(value) = this.set(SECOND, value)

/**
 * With the defaults, setTime(9) gives 09:00:00.000 on the same day; Calendar is lenient by
 * default, so out-of-range values roll into the next unit.
 */
inline fun Calendar.setTime(h: Int, m: Int = 0, s: Int = 0, ms: Int = 0) {
    this.hour = h
    this.minute = m
    this.second = s
    this[MILLISECOND] = ms
}

inline fun Date.diffInMinutes(laterDate: Date) = this.diff(laterDate, MINUTES)
inline fun Date.diffInHours(laterDate: Date) = this.diff(laterDate, HOURS)
/**
 * TimeUnit.convert truncates toward zero: a 90-second gap gives 1 in MINUTES, and the result is
 * negative when laterDate is earlier.
 */
fun Date.diff(laterDate: Date, unit: TimeUnit) = unit.convert(laterDate.time - this.time, MILLISECONDS)

/**
 * The clone means that cal + 2.h returns a new Calendar and leaves cal untouched.
 */
inline operator fun Calendar.plus(duration: CFDuration) = (this.clone() as Calendar).apply { this += duration }
inline operator fun Calendar.minus(duration: CFDuration) = (this.clone() as Calendar).apply { this -= duration }
inline operator fun Calendar.plusAssign(duration: CFDuration) = this.add(duration.unit, duration.value)
inline operator fun Calendar.minusAssign(duration: CFDuration) = this.add(duration.unit, -duration.value)

inline val Int.y get() = CFDuration(this, YEAR)
inline val Int.mon get() = CFDuration(this, MONTH)
inline val Int.day get() = CFDuration(this, DAY_OF_MONTH)
/**
 * Same as Int.day; both names exist so that 1.day and 3.days both compile.
 */
inline val Int.days get() = CFDuration(this, DAY_OF_MONTH)
inline val Int.h get() = CFDuration(this, HOUR)
inline val Int.min get() = CFDuration(this, MINUTE)
inline val Int.s get() = CFDuration(this, SECOND)
inline val Int.ms get() = CFDuration(this, MILLISECOND)

/**
 * The !! turns the platform type into a non-null OffsetDateTime.
 */
inline fun now() = OffsetDateTime.now()!!

/**
 * Truncation drops fractional seconds, and ISO_DATE_TIME keeps the original offset, so the text
 * ends with something like +02:00.
 */
inline fun OffsetDateTime.toIsoStr() = this.truncatedTo(ChronoUnit.SECONDS).format(ISO_DATE_TIME)!!
/**
 * The same as toIsoStr but without the offset, so the local wall-clock time is written with no
 * zone.
 */
inline fun OffsetDateTime.toIsoLocalStr() = this.truncatedTo(ChronoUnit.SECONDS).format(ISO_LOCAL_DATE_TIME)!!
/**
 * Converts to UTC first, so the formatter writes Z as the offset for the same instant.
 */
inline fun OffsetDateTime.toIsoZStr() = this.withOffsetSameInstant(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS).format(ISO_DATE_TIME)!!

/**
 * Uses the SHORT localized style, so the field order and separators depend on the locale given.
 */
inline fun OffsetDateTime.toShortDateTimeStr(locale: Locale? = Locale.getDefault()): String = this.format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT).withLocale(locale))
inline fun OffsetDateTime.toShortDateStr(locale: Locale? = Locale.getDefault()): String = this.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT).withLocale(locale))
inline fun OffsetDateTime.toShortTimeStr(locale: Locale? = Locale.getDefault()): String = this.format(DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).withLocale(locale))
