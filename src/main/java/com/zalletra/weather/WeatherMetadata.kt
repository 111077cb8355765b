/*
 * Weather request settings with coordinates, unit system, optional URL and expiry.
 */
package com.zalletra.weather

import com.renleren.common.utils.UnitUtils
import java.util.Date

data class WeatherMetadata(val system: UnitUtils.System, val lat: Double, val lon: Double, val url: String? = null, val timeout: Date? = null) {
    /**
     * True only before timeout; throws when timeout is null.
     */
    val valid: Boolean
        get() = Date().compareTo(timeout!!) < 0
}
