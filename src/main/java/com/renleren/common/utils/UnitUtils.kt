package com.renleren.common.utils

import com.renleren.common.CFApp
import java.util.Locale

/**
 * The unit system for distances and temperatures. The user's choice is kept in the app
 * preferences; without one, the default set from the server data applies (METRIC until then).
 */
object UnitUtils {

    private const val PREF_SYSTEM = "UnitUtils.system"

    private const val METERS_PER_MILE = 1609.344
    private const val FEET_PER_METER = 3.28084

    enum class System {
        METRIC, IMPERIAL;

        /**
         * The temperature unit letter: C or F.
         */
        fun temperature(): String = when (this) {
            METRIC -> "C"
            IMPERIAL -> "F"
        }

        /**
         * Lower case, as web APIs take it ("metric", "imperial").
         */
        override fun toString(): String = name.toLowerCase(Locale.US)

        companion object {
            /**
             * The system with that name, any case; null when none matches.
             */
            internal fun fromName(name: String?): System? = values().firstOrNull { it.name.equals(name?.trim(), ignoreCase = true) }
        }
    }

    private var defaultSystem = System.METRIC

    /**
     * Translates a unit label ("m", "km", "ft", "mi"); labels are shown as they are until one is set.
     */
    private var localizer: (String) -> String = { it }

    @JvmStatic
    fun getSystem(): System = System.fromName(CFApp.getAppPreferences().getString(PREF_SYSTEM, null)) ?: defaultSystem

    /**
     * The user's choice.
     */
    @JvmStatic
    fun setSystem(system: System) {
        CFApp.getAppPreferences().edit().putString(PREF_SYSTEM, system.name).apply()
    }

    /**
     * The system used while the user has made no choice, by name ("METRIC", "IMPERIAL"); a null or
     * unknown name gives METRIC.
     */
    @JvmStatic
    fun setDefaultSystem(name: String?) {
        defaultSystem = System.fromName(name) ?: System.METRIC
    }

    @JvmStatic
    fun clearUserPreference() {
        CFApp.getAppPreferences().edit().remove(PREF_SYSTEM).apply()
    }

    @JvmStatic
    fun setLocalizer(localizer: (String) -> String) {
        this.localizer = localizer
    }

    /**
     * Metric: "850 m", "1.2 km" (from 1 km). Imperial: "500 ft", "0.3 mi" (from 0.1 mi).
     */
    @JvmStatic
    fun stringForDistance(meters: Int): String = when (getSystem()) {
        System.METRIC ->
            if (meters < 1000) "$meters ${localizer("m")}"
            else String.format(Locale.getDefault(), "%.1f %s", meters / 1000.0, localizer("km"))
        System.IMPERIAL -> {
            val miles = meters / METERS_PER_MILE
            if (miles < 0.1) "${Math.round(meters * FEET_PER_METER)} ${localizer("ft")}"
            else String.format(Locale.getDefault(), "%.1f %s", miles, localizer("mi"))
        }
    }
}
