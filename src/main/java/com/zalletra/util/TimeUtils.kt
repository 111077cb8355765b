/*
 * Parses and formats dates and keeps clock TextViews current. A lazily built BehaviorSubject holds
 * the entity's time zone: it is seeded from the zone name stored in Registry, then refreshed by
 * updateTimeZone, which asks TimeInteractor for the zone of the entity's location and saves the
 * name back. Local-time formatting reads the latest zone from that subject. The clock helpers
 * redraw a TextView once on subscribe and again on every ACTION_TIME_TICK broadcast, either bound
 * to an activity's START/STOP/DESTROY events or with no lifecycle at all. Shared formatters fix
 * the ISO and plain patterns in Locale.US, and the date helpers strip " de " when the device
 * language is Portuguese.
 */
package com.zalletra.util

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.format.DateUtils
import android.view.View
import android.widget.TextView

import com.cantrowitz.rxbroadcast.RxBroadcast
import com.renleren.common.utils.CompoundPlacement
import com.renleren.common.utils.Image
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.zalletra.R
import com.zalletra.common.Registry
import com.zalletra.interactors.TimeInteractor
import com.zalletra.services.Entity
import com.trello.rxlifecycle2.LifecycleProvider
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.internal.functions.Functions
import io.reactivex.subjects.BehaviorSubject

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Formatter
import java.util.Locale
import java.util.SimpleTimeZone
import java.util.TimeZone

import kotlin.math.roundToInt

import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

/**
 * Gives null rather than throwing when the string does not match df's exact pattern.
 */
fun String.asISO8601Date(): Date? = TimeUtils.parseISO8601(this)

object TimeUtils : KoinComponent {

    private const val TAG = "TimeUtils"
    // Reused by every call to getFormattedDateToDate; its StringBuilder is emptied before each
    // range is written.
    private var formatter: Formatter? = null

    /**
     * Caches the device's short time formatter in a DateFormat.
     */
    private var shortTimeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT)

    // Both parsing and formatting use UTC and require the millisecond part, so a string lacking
    // ".SSS" makes parseISO8601 return null.
    var df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).apply { timeZone = SimpleTimeZone(SimpleTimeZone.UTC_TIME, "UTC") }

    /** "yyyy-MM-dd HH:mm:ss"  */
    private var df2 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

    /** yyyy-MM-dd  */
    private var simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    /** MMM  */
    private val monthFormat = SimpleDateFormat("MMM", Locale.US)

    // getTimeInstance reads the default locale only when called, so the cached formatter keeps the
    // old locale's pattern until this rebuilds it.
    fun resetFormattersLocale() {
        shortTimeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT)
    }

    // Any parse failure, including a wrong pattern, is swallowed and mapped to null.
    fun parseISO8601(string: String): Date? =
            try { df.parse(string) } catch (ignore: Exception) { null }

    // The first access seeds the subject from Registry, when a name is stored, and starts
    // updateTimeZone without keeping its Disposable. With no stored name and a failed update, the
    // subject holds no value, and firstOrError subscribers get nothing until one arrives.
    private val timeZone by lazy {
        BehaviorSubject.create<TimeZone>().apply {
            // TimeZone.getTimeZone returns GMT for an unknown ID rather than null.
            Registry.timezoneName?.let { TimeZone.getTimeZone(it)?.let { onNext(it) } }

            updateTimeZone().subscribe({ onNext(it) }, { Log.w(TAG, "UpdateTimeZone: error", it) })
        }
    }

    private val timeInteractor by inject<TimeInteractor>()

    // Clones the shared formatter so the zone can be set per call without changing
    // shortTimeFormatter. With withWeekDay true, the result is the default-locale weekday, a space
    // and the time, all in upper case.
    private fun getFormattedLocalTime(withWeekDay: Boolean = false): Single<String> {
        return timeZone
                .firstOrError()
                .map { tz ->
                    val time = (shortTimeFormatter.clone() as DateFormat).apply { timeZone = tz }.format(Date())
                    val text = if (withWeekDay)
                        SimpleDateFormat("EEE", Locale.getDefault()).apply { timeZone = tz }.format(Date()) + " " + time
                    else
                        time
                    text.toUpperCase()
                }
    }

    // When there is no entity or location, this emits the device default zone and leaves Registry
    // alone. Otherwise a missing zoneName fails the Single, and a success stores the name so the
    // subject can be seeded on the next start.
    fun updateTimeZone(): Single<TimeZone> =
            Entity.getEntity()?.location.apply { if (this == null) Log.w(TAG, "No EntityLocation; No Coordinate contact on Entity. Returning Default TimeZone.") }?.let { loc ->
                timeInteractor
                        .getTime(loc)
                        .map { result ->
                            val zoneName = result.zoneName
                                    ?: throw RuntimeException("Time API didn't return correctly. [${result.message}]")
                            val timeZone = TimeZone.getTimeZone(zoneName)
                                    ?: throw RuntimeException("Zone Name '$zoneName' didn't parse.")
                            Log.d(TAG, "Time Zone: ${result.zoneName} -> $timeZone")
                            Registry.timezoneName = zoneName
                            timeZone
                        }
            } ?: Single.just(TimeZone.getDefault())

    /**
     * @param start inclusive
     * @param end inclusive
     */
    fun getFormattedDateToDate(start: Calendar, end: Calendar): String {
        if (formatter == null) {
            formatter = Formatter(StringBuilder())
        } else {
            (formatter!!.out() as StringBuilder).setLength(0)
        }
        // The ID of the start's zone, which formatDateRange uses to resolve the zone.
        val displayName = start.timeZone.id
        // One millisecond is added to the end, matching the inclusive end in the doc comment, so a
        // start equal to the end still forms a non-empty range showing that single date.
        DateUtils.formatDateRange(
                null, formatter, start.timeInMillis,
                end.timeInMillis + 1, DateUtils.FORMAT_ABBREV_ALL or DateUtils.FORMAT_SHOW_DATE, displayName
        )

        val s = formatter!!.toString()

        // Only the language code is checked, so every Portuguese locale gets the " de " removal
        // whatever its country.
        return if (Locale.getDefault().language == "pt")
        // If primary language is Portuguese, remove " de ".
            s.replace(" de ", " ")
        else
            s
    }

    fun getFormattedDate(calendar: Calendar) = getFormattedDateTime(calendar.timeInMillis, false)

    fun getFormattedDate(date: Date) = getFormattedDateTime(date.time, false)

    fun getFormattedDateTime(calendar: Calendar) = getFormattedDateTime(calendar.timeInMillis, true)

    fun getFormattedDateTime(date: Date) = getFormattedDateTime(date.time, true)

    private fun getFormattedTime(date: Date = Date()) = shortTimeFormatter.format(date)

    fun getFormattedDateTime(timeInMillis: Long, showTime: Boolean): String {
        // The date and the year are always shown with abbreviated names; showTime adds a 24-hour
        // time whatever the device setting.
        val dateFlags = DateUtils.FORMAT_ABBREV_ALL or
                DateUtils.FORMAT_SHOW_DATE or
                DateUtils.FORMAT_SHOW_YEAR or
                if (showTime)
                    DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_24HOUR
                else
                    0
        val s = DateUtils.formatDateTime(null, timeInMillis, dateFlags)
        return if (Locale.getDefault().language == "pt")
        // If primary language is Portuguese, remove " de ".
            s.replace(" de ", " ")
        else
            s
    }


    /**
     * Number of days between two dates.
     */
    @JvmStatic
    fun daysDiff(day1: Calendar, day2: Calendar): Int {
        // Clones are taken because the loop below moves dayOne with add(), which would otherwise
        // change the caller's Calendar.
        var dayOne = day1.clone() as Calendar
        var dayTwo = day2.clone() as Calendar
        return when {
            // Within one year this is the plain distance between day-of-year values, so the time
            // of day and argument order do not matter.
            dayOne.get(Calendar.YEAR) == dayTwo.get(Calendar.YEAR) -> Math.abs(dayOne.get(Calendar.DAY_OF_YEAR) - dayTwo.get(Calendar.DAY_OF_YEAR))
            else -> {
                // The swap makes dayOne the later year, so the loop can count down.
                if (dayTwo.get(Calendar.YEAR) > dayOne.get(Calendar.YEAR)) {
                    dayOne = dayTwo.also { dayTwo = dayOne }
                }
                var extraDays = 0
                // Each step moves dayOne back one year and adds that year's length. For example,
                // day 5 of year Y+1 against day 360 of a 365-day year Y: one step gives 365, then
                // 365 - 360 + 5 = 10.
                while (dayOne.get(Calendar.YEAR) > dayTwo.get(Calendar.YEAR)) {
                    dayOne.add(Calendar.YEAR, -1)
                    // getActualMaximum() important for leap years
                    extraDays += dayOne.getActualMaximum(Calendar.DAY_OF_YEAR)
                }
                extraDays - dayTwo.get(Calendar.DAY_OF_YEAR) + dayOne.get(Calendar.DAY_OF_YEAR)
            }
        }

    }

    /**
     * Returns the current date, formatted to ISO 8601, in UTC.
     */
    val nowDate: String
        get() {
            // Formats the current instant through df, so the value is in UTC with milliseconds.
            val instance = Date()
            return df.format(instance)
        }

    /**
     * Gets the given date, formatted to ISO 8601, in UTC.
     */
    fun getDateAsString(date: Date): String = df.format(date)

    /**
     * Gets the given date, formatted to ISO 8601, in UTC.
     */
    fun getDateAsString(calendar: Calendar): String = df.format(calendar.time)

    /**
     * Gets the given date (by default: now) formatted to yyyy-MM-dd HH:mm:ss
     */
    @JvmStatic
    fun getDateAsStringForHumansAndMachines(date: Date = Date()): String {
        // df2 has no zone set, so unlike df it formats in the device's default time zone.
        return df2.format(date)
    }

    /**
     * Gets the given date formatted to yyyy-MM-dd
     */
    fun getSimpleDateAsStringForHumansAndMachines(date: Date): String = simpleDateFormat.format(date)

    // The parameter hides the df field; the caller's formatter and its zone are used for the
    // current time.
    fun getNowDate(df: SimpleDateFormat): String {
        return df.format(Date(System.currentTimeMillis()))
    }

    /**
     * Get Month
     *
     * @param date
     * @return "Mar"
     */
    fun getMonth(date: Calendar): String {
        // monthFormat is fixed to Locale.US, so the abbreviation stays English whatever the device
        // language.
        return monthFormat.format(date.time)
    }

    @JvmStatic
    fun simpleUpdateTime(context: Context, lifecycleProvider: LifecycleProvider<ActivityEvent>, timeView: TextView) {
        // Shows the weekday and the entity-zone time, redrawn on each START and each minute tick
        // until STOP.
        updateEveryMinute(context, lifecycleProvider) {
            getFormattedLocalTime(true)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSuccess { timeView.text = it }
                    .subscribe(Functions.emptyConsumer(), { Log.w(TAG, "simpleUpdateTime: error", it) })
        }
    }

    @JvmStatic
    fun setupClock(context: Context, lifecycleProvider: LifecycleProvider<ActivityEvent>, textView: TextView, color: Int) {
        textView.setTextColor(color)
        textView.isAllCaps = true
        // The view stays hidden until applyEntityTimeToTextView first succeeds and makes it
        // visible.
        textView.visibility = View.GONE
        // Sizes scale with screen density. At density 2.0, this gives 10 px of padding and the
        // icon box below gives 24 px.
        textView.compoundDrawablePadding = (5 * ImageUtils.getDensity()).roundToInt()
        val image = Image.icon(R.drawable.ic_clock)
        val size = (12 * ImageUtils.getDensity()).roundToInt()
        image.crop = false
        image.maxWidth = size
        image.maxHeight = size
        image.crop = true
        image.clipPathForCrop = null
        image.tint(color)
                .placeOn(textView, CompoundPlacement.LEFT)

        // The Disposable is not kept here; the lifecycle chain itself ends at DESTROY.
        updateEntityClockInTextViewEveryMinute(context, lifecycleProvider, textView)
    }

    @JvmStatic
    fun updateEntityClockInTextViewEveryMinute(context: Context, lifecycleProvider: LifecycleProvider<ActivityEvent>, textView: TextView): Disposable {
        return updateEveryMinute(context, lifecycleProvider) { applyEntityTimeToTextView(textView) }
    }

    @JvmStatic
    fun updateLocalClockInTextViewEveryMinute(context: Context, textView: TextView): Disposable {
        // This chain has no lifecycle binding, so it keeps running until the caller disposes the
        // returned Disposable.
        return updateEveryMinute(context) { applyLocalTimeToTextView(textView) }
    }

    private fun applyEntityTimeToTextView(textView: TextView) {
        getFormattedLocalTime()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess {
                    textView.visibility = View.VISIBLE
                    textView.text = it
                }
                .subscribe(Functions.emptyConsumer(), { Log.w(TAG, "setupClock: error", it) })
    }

    // Uses shortTimeFormatter in the device's zone, not the entity zone from the subject.
    private fun applyLocalTimeToTextView(textView: TextView) {
        textView.visibility = View.VISIBLE
        textView.text = getFormattedTime()
    }


    // Each START opens a tick stream that emits once at once through startWith, then on every
    // ACTION_TIME_TICK until STOP. The outer stream ends at DESTROY, because takeUntil with a
    // predicate also passes the DESTROY event through.
    @JvmStatic
    private fun updateEveryMinute(context: Context, lifecycleProvider: LifecycleProvider<ActivityEvent>, runnable: () -> Unit) =
            lifecycleProvider.lifecycle()
                    .takeUntil { it == ActivityEvent.DESTROY }
                    .filter { it == ActivityEvent.START }
                    .flatMap { _ ->
                        RxBroadcast.fromBroadcast(context, IntentFilter(Intent.ACTION_TIME_TICK))
                                .bindUntilEvent(lifecycleProvider, ActivityEvent.STOP)
                                .map { 0 }
                                .startWith(0)
                    }
                    .doOnNext { runnable() }
                    .subscribe(Functions.emptyConsumer(), { Log.w(TAG, "updateEveryMinute: error", it) }, { Log.d(TAG, "updateEveryMinute: completed") })


    // Emits once immediately and then on each minute tick, with no lifecycle limit; the only way
    // to stop it is the returned Disposable.
    @JvmStatic
    private fun updateEveryMinute(context: Context, runnable: () -> Unit) =
            RxBroadcast.fromBroadcast(context, IntentFilter(Intent.ACTION_TIME_TICK))
                    .map { 0 }
                    .startWith(0)
                    .doOnNext { runnable() }
                    .subscribe(Functions.emptyConsumer(), { Log.w(TAG, "updateEveryMinute: error", it) }, { Log.d(TAG, "updateEveryMinute: completed") })
}
