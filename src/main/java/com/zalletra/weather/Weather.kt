/*
 * Holds one reading: the current temperature, or the daily min and max for forecasts.
 */
package com.zalletra.weather

data class Weather(val timestamp: Long? = null, val icon: String? = null, val current: Double? = null, val main: String? = null, val min: Double? = null, val max: Double? = null) {
}
