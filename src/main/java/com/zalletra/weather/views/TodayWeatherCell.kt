/*
 * Weather cell that only swaps the inflated layout to today_weather_cell; binding, tinting and
 * coloring are inherited.
 */
package com.zalletra.weather.views

import android.content.Context
import android.util.AttributeSet
import com.zalletra.R

class TodayWeatherCell
@JvmOverloads
constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : WeatherCell(context, attrs, defStyleAttr) {
    override val layout: Int
        get() = R.layout.today_weather_cell
}
