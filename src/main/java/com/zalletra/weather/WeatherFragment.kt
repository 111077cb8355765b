/*
 * Shows a weather screen with a today cell and five forecast cells over a blurred location image,
 * plus a clock refreshed every minute. onViewCreated looks up and tints the cells with the theme's
 * over-image color. It must run before loadForLocation, because the success handlers write into
 * those views. loadForLocation starts the current and forecast requests of a MeteoLoader and
 * applies their results on the UI thread. The companion object turns temperatures, timestamps and
 * icon names into the text and drawable ids the cells show.
 */
package com.zalletra.weather

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import bolts.Task
import com.renleren.common.utils.Log
import com.renleren.common.utils.TaskUtils
import com.renleren.common.utils.UnitUtils
import com.zalletra.R
import com.zalletra.app.BaseApp
import com.zalletra.app.Fragment
import com.zalletra.common.LocationManager
import com.zalletra.util.TimeUtils
import com.zalletra.util.setBlurredLocationImageOnView
import com.zalletra.weather.views.TodayWeatherCell
import com.zalletra.weather.views.WeatherCell
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class WeatherFragment : Fragment() {

    /**
     * Set in onViewCreated; the lazy lookups below read it, so touching them earlier throws.
     */
    private lateinit var rootView: ViewGroup
    /**
     * Holds the cells in forecast0 to forecast4 order; successForecast pairs them by index with
     * the forecast days.
     */
    private lateinit var forecast: List<WeatherCell>
    private val today: TodayWeatherCell by lazy { rootView.findViewById<TodayWeatherCell>(R.id.today) as TodayWeatherCell }
    private val timeView: TextView by lazy { rootView.findViewById<TextView>(android.support.v4.R.id.time) as TextView }
    /**
     * Evaluated once, when the fragment object is constructed.
     */
    private val color: Int = BaseApp.theme.colorOverImage()

    /**
     * Resolved on first use and reused for reverse geocoding and for day/month formatting.
     */
    val locale: Locale by lazy { Locale.getDefault() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.meteo_screen, container, false) as ViewGroup

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        rootView = view as ViewGroup
        forecast = listOf(R.id.forecast0, R.id.forecast1, R.id.forecast2, R.id.forecast3, R.id.forecast4).map {
            val weatherCell = view.findViewById<WeatherCell>(it) as WeatherCell
            weatherCell.setColor(color)
            weatherCell
        }

        today.setColor(color)

        val imageView = view.findViewById<ImageView>(R.id.image_weather) as ImageView
        setBlurredLocationImageOnView(imageView)

        loadTimeForLocation()
    }

    /**
     * The two requests proceed independently. successCurrent returns a Task, so the geocoding it
     * starts is chained into current. Each trailing continuation logs an error and rethrows it, so
     * its task stays faulted rather than turning into a plain result.
     */
    fun loadForLocation(builder: MeteoLoader) {
        val current = builder.currentWeather().continueWithTask({ successCurrent(it.result!!) }, Task.UI_THREAD_EXECUTOR)
        // log any error and pass it on
        current.continueWith { if (TaskUtils.logTaskError(it)) throw it.error; it.result }
        val forecast = builder.forecastWeather().continueWith({ successForecast(it.result!!) }, Task.UI_THREAD_EXECUTOR)
        forecast.continueWith { if (TaskUtils.logTaskError(it)) throw it.error; it.result }
    }

    fun loadTimeForLocation() {
        val activity = activity as WeatherActivity
        // The host activity must be a WeatherActivity, or this cast throws.
        TimeUtils.updateEntityClockInTextViewEveryMinute(activity, activity, timeView)

    }

    /**
     * Fills the today cell first. If the fragment is detached, it returns an already completed
     * null task. Otherwise it reverse-geocodes the coordinates and sets the activity title to the
     * upper-cased locality.
     */
    private fun successCurrent(r: CurrentWeather): Task<Any?> {
        setWeatherOnCell(today, r.metadata.system, r.weather)
        val activity = activity ?: return Task.forResult(null)
        return LocationManager.reverseGeocodeLocality(activity, r.metadata.lat, r.metadata.lon, locale).onSuccess({ it.result?.let { locality -> activity.title = locality.toUpperCase() } }, Task.UI_THREAD_EXECUTOR)
    }

    private fun successForecast(result: Forecast) {
        val system = result.metadata.system
        result.days?.let {
            // The counts must match exactly, so six days for five cells throws. That throw faults
            // the forecast task and is logged in loadForLocation. Null days leave the cells
            // untouched.
            if (forecast.size != it.size) throw IllegalArgumentException("Amount of forecast days != amount of forecast views")
            forecast.zip(it).forEach { p ->
                val (weatherCell, weather) = p
                setWeatherOnCell(weatherCell, system, weather)
                val timestamp = weather.timestamp
                // The timestamp is in seconds; a cell without one keeps its old subtitle.
                if (timestamp != null) weatherCell.subtitle(getMonthDay(timestamp.toDouble(), locale))
            }
        }
    }

    companion object {
        private const val TAG = "WeatherFragment"
        private var monthDayFormatter: SimpleDateFormat? = null
        private const val USE_DAY_OF_WEEK = false

        /**
         * Seconds are multiplied by 1000 for Date's milliseconds, so 86400.0 becomes 86400000. The
         * formatter is built on the first call with that call's locale and reused by later calls.
         */
        internal fun getMonthDay(unixTimestamp: Double, locale: Locale): String {
            if (monthDayFormatter == null) {
                monthDayFormatter = SimpleDateFormat("dd/MM", locale)
            }
            val date = Date((unixTimestamp * 1000).toLong())
            return monthDayFormatter!!.format(date)
        }

        internal fun setWeatherOnCell(weatherCell: WeatherCell, system: UnitUtils.System, weather: Weather) {
            // A non-null current value shows one temperature with the large icon; otherwise the
            // cell shows min and max with the small icon.
            if (weather.current != null) {
                weatherCell.current(formatTemperature(weather.current, system))
                weatherCell.icon(getLargeIconForName(weather.icon))
            } else {
                assert(weather.min != null)
                assert(weather.max != null)
                weatherCell.minMax(formatTemperature(weather.min, system), formatTemperature(weather.max, system))
                weatherCell.icon(getIconForName(weather.icon))
            }
        }

        /**
         * %.0f rounds to whole numbers, so 21.6 gives "22º" plus the system's unit suffix.
         * Locale.US fixes the number format whatever the device locale is.
         */
        private fun formatTemperature(value: Double?, system: UnitUtils.System) = String.format(Locale.US, "%.0fº%s", value, system.temperature())


        /**
         * Some day and night names share one drawable. An unknown name logs a warning and returns
         * 0; null returns 0 without logging.
         */
        fun getIconForName(name: String?): Int {
            name?.let {
                return when (it) {

                    "01d" -> R.drawable.w01d
                    "01n" -> R.drawable.w01n
                    "02d" -> R.drawable.w02d
                    "02n" -> R.drawable.w02n
                    "03d", "03n" -> R.drawable.w03
                    "04d", "04n" -> R.drawable.w04
                    "09d", "09n" -> R.drawable.w09
                    "10d" -> R.drawable.w10d
                    "10n" -> R.drawable.w10n
                    "11d", "11n" -> R.drawable.w11
                    "13d", "13n" -> R.drawable.w13
                    "50d", "50n" -> R.drawable.w50
                    else -> {
                        Log.w(TAG, RuntimeException("Weather Icon $it not supported!"))
                        0
                    }
                }
            }
            return 0
        }

        /**
         * Takes the same names as getIconForName but returns the large drawables; unknown or null
         * names give 0 without logging.
         */
        private fun getLargeIconForName(name: String?): Int {
            return name?.let {
                when (it) {

                    "01d" -> R.drawable.wl01d
                    "01n" -> R.drawable.wl01n
                    "02d" -> R.drawable.wl02d
                    "02n" -> R.drawable.wl02n
                    "03d", "03n" -> R.drawable.wl03
                    "04d", "04n" -> R.drawable.wl04
                    "09d", "09n" -> R.drawable.wl09
                    "10d" -> R.drawable.wl10d
                    "10n" -> R.drawable.wl10n
                    "11d", "11n" -> R.drawable.wl11
                    "13d", "13n" -> R.drawable.wl13
                    "50d", "50n" -> R.drawable.wl50

                    else -> 0
                }
            } ?: 0
        }
    }
}
