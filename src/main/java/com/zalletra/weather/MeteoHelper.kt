/*
 * Fills a TextView with the current temperature and a weather icon for the active entity's
 * location. One MeteoLoader is cached in the object and reused until the entity id or unit system
 * changes, and is built fresh when absent. Building gives null when there is no entity or it has
 * no location. getMeteo asks that loader for current weather, updates the view on the UI thread
 * and logs any task error.
 */
package com.zalletra.weather

import android.view.View
import android.widget.TextView

import bolts.Continuation
import bolts.Task

import com.renleren.common.utils.CompoundPlacement
import com.renleren.common.utils.Image
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.renleren.common.utils.TaskUtils
import com.renleren.common.utils.UnitUtils
import com.zalletra.concierge.utils.Utils
import com.zalletra.services.Entity

import kotlin.math.roundToInt

object MeteoHelper {
    private val TAG = "MeteoHelper"
    /**
     * Shared by all callers and replaced only through weatherBuilder.
     */
    private var cachedBuilder: MeteoLoader? = null

    // The cached loader is rebuilt when the entity or the unit system changes.
    @JvmStatic
    val weatherBuilder: MeteoLoader?
        get() {
            val cached = cachedBuilder
            if (cached != null) {
                if (cached.entityId == Entity.getEntity()?.id) {
                    // Same entity, but a loader whose unitSystem no longer matches
                    // UnitUtils.getSystem() is replaced.
                    if (cachedBuilder?.unitSystem != UnitUtils.getSystem()) {
                        cachedBuilder = createWeatherBuilder
                    }
                } else {
                    cachedBuilder = createWeatherBuilder
                }
            } else {
                cachedBuilder = createWeatherBuilder
            }
            // May be null when no entity or location is set, in which case getMeteo does nothing.
            return cachedBuilder
        }

    private val createWeatherBuilder: MeteoLoader?
        get() {
            val e = Entity.getEntity()
            val location = e?.location
            return if (e != null && location != null) {
                MeteoLoader(
                    e.id,
                    location
                )
            } else {
                Log.i(
                    TAG,
                    "No Entity coordinates set."
                )
                null
            }
        }

    @JvmStatic
    fun getMeteo(weatherTxt: TextView, tintColor: Int) {
        weatherBuilder?.currentWeather()?.onSuccess(Continuation<CurrentWeather?, Any?> onSuccess@{
            val cw = it.result!!
            val system = cw.metadata.system

            // With no current value the view is cleared and hidden rather than left showing stale
            // text.
            if (cw.weather.current == null) {
                weatherTxt.text = ""
                weatherTxt.visibility = View.GONE
                return@onSuccess null
            }

            weatherTxt.visibility = View.VISIBLE
            val temp = Utils.formatTemperature(cw.weather.current, system)
            weatherTxt.text = temp
            weatherTxt.setTextColor(tintColor)
            // 5 dp of padding; at density 2.0 this rounds to 10 px.
            weatherTxt.compoundDrawablePadding = (5 * ImageUtils.density).roundToInt()
            val icon = WeatherFragment.getIconForName(cw.weather.icon)
            // An icon id of 0 is skipped, leaving the text alone.
            if (icon != 0) {
                // Icon bounds of 20x15 dp; at density 3.0 that is 60x45 px.
                val iW = (20 * ImageUtils.density).roundToInt()
                val iH = (15 * ImageUtils.density).roundToInt()
                Image.icon(icon)
                    .apply {
                        crop = false
                        maxWidth = iW
                        maxHeight = iH
                    }
                    .tint(tintColor)
                    .placeOn(weatherTxt, CompoundPlacement.LEFT)
            }
            // The continuation's result is unused; null just ends it.
            null
        }, Task.UI_THREAD_EXECUTOR)?.continueWith { TaskUtils.logTaskError(it) }
    }
}
