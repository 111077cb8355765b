/*
 * Small extensions: a Timer helper that repeats a lambda until it returns true, and Date and
 * Calendar formatters that delegate to TimeUtils, with the Calendar versions formatting the
 * calendar's time.
 */
package com.zalletra

import com.zalletra.util.TimeUtils

import java.util.Calendar
import java.util.Date
import java.util.Timer
import java.util.TimerTask

fun Timer.scheduleAtFixedRate(delayMillis: Long, periodMillis: Long, function: () -> Boolean) =
		scheduleAtFixedRate(object : TimerTask() {
			override fun run() {
				val result = function()
				// This cancels the whole Timer, not just this task, so any other tasks scheduled
				// on the same Timer stop too.
				if (result) this@scheduleAtFixedRate.cancel()
			}
		}, delayMillis, periodMillis)

fun Date.dateTimeToString() = TimeUtils.getDateAsStringForHumansAndMachines(this)
fun Date.timestampToString() = TimeUtils.df.format(this)!!
fun Date.dateToString() = TimeUtils.getSimpleDateAsStringForHumansAndMachines(this)

fun Calendar.dateTimeToString() = TimeUtils.getDateAsStringForHumansAndMachines(time)
fun Calendar.timestampToString() = TimeUtils.df.format(time)!!
fun Calendar.dateToString() = TimeUtils.getSimpleDateAsStringForHumansAndMachines(time)
