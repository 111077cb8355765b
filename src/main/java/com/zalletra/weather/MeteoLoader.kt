/*
 * Fetches current conditions and a daily forecast for one coordinate pair from the OpenWeatherMap
 * HTTP API and parses the JSON into Weather records. Each public call first builds the request
 * URL. If the last parsed result is still usable for that exact URL, it returns that result;
 * otherwise it downloads, parses and stores a new one. Stored results carry metadata with the
 * units, position, URL and an expiry thirty minutes after parsing. Results come back as bolts
 * Tasks, so a download or parse failure arrives as the task's error rather than as null.
 */
package com.zalletra.weather

import android.location.Location

import bolts.Task

import com.renleren.common.CFApp
import com.renleren.common.extensions.CFDuration
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.DownloadURLTask
import com.renleren.common.utils.Log
import com.renleren.common.utils.UnitUtils

import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.json.JSONObject

class MeteoLoader(var entityId: Int, private var lat: Double, private var lon: Double, var unitSystem: UnitUtils.System = UnitUtils.getSystem()) {

    constructor (entityId: Int, location: Location, units: UnitUtils.System = UnitUtils.getSystem()) : this(entityId, location.latitude, location.longitude, units)

    /**
     * The last parsed results, overwritten on each successful load; they are the only state the
     * public calls share with the loaders.
     */
    private var latestWeather: CurrentWeather? = null
    private var latestForecast: Forecast? = null

    /**
     * On a cache hit it returns an already completed task, so callers get the same Task type
     * whether or not a download happens.
     */
    fun currentWeather(): Task<CurrentWeather?> {
        val url = getCurrentWeatherUrl()
        return when {
            isCurrentWeatherCacheValid(url) -> Task.forResult(latestWeather)
            else -> loadCurrentWeather(url)
        }
    }

    fun forecastWeather(): Task<Forecast?> {
        val url = getForecastUrl()
        return when {
            isForecastCacheValid(url) -> Task.forResult(latestForecast)
            else -> loadForecast(url)
        }
    }

    /**
     * Locale.US keeps the decimal separator a dot, and values are rounded to five places, e.g. lat
     * 52.520008 gives "lat=52.52001".
     */
    private val locationString: String
        get() = String.format(Locale.US, "lat=%.5f&lon=%.5f", lat, lon)

    /**
     * The base host can be replaced through the owm.url system property; units uses unitSystem's
     * string form, so changing unitSystem produces a different URL.
     */
    private fun getCurrentWeatherUrl(): String {
        return System.getProperty("owm.url", "http://api.openweathermap.org") + "/data/2.5/weather?" + locationString + "&units=" + unitSystem + "&appid=YOUR_OPENWEATHERMAP_APP_ID"
    }

    private fun getForecastUrl(): String {
        return System.getProperty("owm.url", "http://api.openweathermap.org") + "/data/2.5/forecast/daily?" + locationString + "&units=" + unitSystem + "&cnt=6&mode=json&appid=YOUR_OPENWEATHERMAP_APP_ID"
    }

    /**
     * Comparing the stored URL makes the cache miss after unitSystem changes, because the URL
     * carries the units.
     */
    private fun isCurrentWeatherCacheValid(url: String): Boolean = latestWeather != null && latestWeather!!.metadata.valid && latestWeather!!.weather.current != null && latestWeather?.metadata?.url == url

    private fun isForecastCacheValid(url: String): Boolean {
        if (latestForecast == null) return false
        val w = latestForecast!!.days
        // An empty days list counts as a miss, so a response with fewer than two list entries is
        // fetched again on every call.
        return latestForecast!!.metadata.valid && w != null && w.isNotEmpty() && latestForecast?.metadata?.url == url
    }

    private fun loadCurrentWeather(url: String): Task<CurrentWeather?> {
        return DownloadURLTask.downloadString(url).continueWith {
            result ->
            val s = result.result?.isNotBlank()

            val response = if (s != null && s) result.result else null
            if (response != null) {
                try {
                    val jsonWeather = JSONObject(response)
                    // optDouble gives NaN when dt is absent; takeUnless turns that into null
                    // instead of a meaningless timestamp.
                    val dt = jsonWeather.optDouble("dt").takeUnless { it.isNaN() }?.toLong()

                    val temp  = jsonWeather.optJSONObject("main")?.optDouble("temp")

                    val weatherArray = jsonWeather.optJSONArray("weather")?.takeIf{ it.length() > 0 }

                    // Only the first weather entry is read; its "icon" code is stored as
                    // Weather.icon and its "main" text as Weather.main.
                    val weatherIcon: JSONObject? = weatherArray?.getJSONObject(0)
                    val weatherMain = weatherIcon?.optString("main")
                    val weatherDescription = weatherIcon?.optString("icon")

                    val metadata = WeatherMetadata(unitSystem, lat, lon, url, timeout)
                    val w = Weather(dt, weatherDescription, current = temp, main = weatherMain)
                    // Stored before it is returned, so the next currentWeather call with the same
                    // URL can skip the download.
                    latestWeather = CurrentWeather(metadata, w)
                    latestWeather
                }
                catch (e: Exception) {
                    // Logs the URL and raw body, then rethrows so the task faults instead of
                    // yielding null.
                    Log.w(TAG, "URL: $url")
                    Log.w(TAG, "JSON that failed: $response")
                    Log.w(TAG, e.message.toString(), e)
                    throw e
                }
            } else {
                throw IllegalStateException("URL $url didn't return data.")
            }
        }
    }

    private fun loadForecast(url: String): Task<Forecast?> {
        return DownloadURLTask.downloadString(url).continueWith {
            result ->
            val s = result.result.isNotBlank()

            val response = if (s) result.result else null
            if (response != null) {
                try {
                    val jsonWeather = JSONObject(response)
                    val jsonArray = jsonWeather.optJSONArray("list")
                    var days: List<Weather>? = null
                    if (jsonArray != null) {
                        // Indices run from 1 to length-1, so entry 0 is left out; six entries
                        // (cnt=6) give five days, and an empty list gives an empty range and no
                        // days.
                        days = (1..jsonArray.length() - 1).map {
                            val dayData = jsonArray.getJSONObject(it)

                            val dayDt = dayData.optDouble("dt").takeUnless { it.isNaN() }?.toLong()

                            // Daily entries hold temperature as an object with min and max instead
                            // of one value, so only those two are kept.
                            val temp = dayData.optJSONObject("temp")

                            val tempMin = temp?.optDouble("min")
                            val tempMax = temp?.optDouble("max")

                            val weatherArray = dayData.optJSONArray("weather")?.takeIf{ it.length() > 0 }
                            val weatherIcon = weatherArray?.getJSONObject(0)
                            val weatherMain = weatherIcon?.optString("main")
                            val weatherDescription = weatherIcon?.optString("icon")

                            Weather(dayDt, weatherDescription, main = weatherMain, min = tempMin, max = tempMax)
                        }
                    }

                    val metadata = WeatherMetadata(unitSystem, lat, lon, url, timeout)
                    // days stays null when "list" is missing, and isForecastCacheValid then treats
                    // this result as a miss.
                    latestForecast = Forecast(metadata, days)
                    latestForecast
                } catch (e: Exception) {
                    Log.w(TAG, "URL: $url")
                    Log.w(TAG, "JSON that failed: $response")
                    Log.w(TAG, e.message.toString(), e)
                    if (CFApp.isTestDevice()) CodeUtils.toast("Meteo Service Failed!")
                    throw e
                }
            } else {
                throw IllegalStateException("URL $url didn't return data.")
            }
        }
    }

    companion object {
        private val TAG = MeteoLoader::class.java.simpleName

        /**
         * Recomputed on each read, so every stored result gets an expiry thirty minutes after the
         * moment it was parsed.
         */
        private val timeout: Date
            get() {
                val duration = CFDuration(30, Calendar.MINUTE)
                val calendarObject = Calendar.getInstance()
                val cal = calendarObject.clone() as Calendar
                cal.add(duration.unit, duration.value)
                return cal.time
            }
    }

    /**
     * entityId is ignored here, so loaders for different entities with the same position and units
     * are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MeteoLoader) return false

        return lat == other.lat && lon == other.lon && unitSystem == other.unitSystem
    }

    override fun hashCode(): Int {
        // Hashes the same three fields equals compares, which keeps the two consistent.
        return CodeUtils.hash(lat, lon, unitSystem)
    }
}
