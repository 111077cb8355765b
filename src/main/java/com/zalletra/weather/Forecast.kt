/*
 * Forecast days plus metadata; valid needs valid metadata and at least one day.
 */
package com.zalletra.weather

data class Forecast(val metadata: WeatherMetadata, val days: List<Weather>?) {
    val valid get() = metadata.valid && days != null && days.isNotEmpty()
}
