/*
 * Pairs an amount with a Calendar field constant and converts it to milliseconds through TimeUnit;
 * only hour, minute, second and millisecond fields are supported.
 */
package com.renleren.common.extensions

import java.util.Calendar
import java.util.concurrent.TimeUnit

data class CFDuration(val value: Int, val unit: Int) {

    /**
     * Lazy, so an unsupported unit throws only when asMillis is first read, not at construction.
     */
    private val asTimeUnit: TimeUnit by lazy {
        when (unit) {
            Calendar.HOUR          -> TimeUnit.HOURS
            Calendar.MINUTE        -> TimeUnit.MINUTES
            Calendar.SECOND        -> TimeUnit.SECONDS
            Calendar.MILLISECOND   -> TimeUnit.MILLISECONDS
            else                   -> throw IllegalStateException("The unit is not supported.")
        }
    }

    val asMillis: Long by lazy {
        asTimeUnit.toMillis(value.toLong())
    }
}
