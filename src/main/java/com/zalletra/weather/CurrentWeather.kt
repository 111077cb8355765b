/*
 * Pairs request metadata with one weather reading, forwarding URL and coordinates from the
 * metadata and rendering a one-line text description of the reading.
 */
package com.zalletra.weather

import com.zalletra.util.TimeUtils

import java.util.Date

data class CurrentWeather(val metadata: WeatherMetadata, val weather: Weather) {
    val url get() = metadata.url
    val lat get() = metadata.lat
    val lon get() = metadata.lon

    /**
     * A missing timestamp falls back to 0, the epoch.
     */
    private val timestampStr
    get() = TimeUtils.getDateAsStringForHumansAndMachines(Date(weather.timestamp?:0L))

    val valid get() = metadata.valid && weather.current != null


    override fun toString(): String {
        // The !! throws if the unit system gives no temperature suffix.
        val temperature = "º${metadata.system.temperature()!!}"
        val current = weather.current
        return "Current Weather @ ${metadata.lat},${metadata.lon} @ $timestampStr: ${current?.let{"$it$temperature"} ?: "${R.string.error_parse_json}$temperature - ${R.string.error_city_not_found}$temperature"}"
    }
}
