/*
 * Orders rows by distance like the point adapter, but each row is a Content item, and distances
 * are read and written on the point it wraps through original. A fix can arrive at construction,
 * through useLocation's listener registration, or by being stored with updateLocation. It sets
 * distances on those wrapped points, after which sort orders the rows. stopLocating must undo
 * useLocation.
 */
package com.zalletra.places

import android.content.Context
import android.location.Location
import android.view.View
import com.renleren.common.utils.CFArrayAdapter2
import com.renleren.common.utils.Log
import com.renleren.common.utils.UnitUtils
import com.google.android.gms.maps.LocationSource
import com.zalletra.common.LocationManager
import com.zalletra.content.Content
import com.zalletra.content.ContentDetailActivity
import com.zalletra.content.PlaceIntentBuilder
import pt.beware.RouteCore.Point

abstract class BasePointContentAdapter<T : Point, in C : Content<out T>, out V : View>(
    context: Context,
    private val objects: List<C>,
    setInitialLocation: Boolean
) : CFArrayAdapter2<C, V>(
        context,
        objects
), LocationSource.OnLocationChangedListener {

    init {
        if (setInitialLocation) setInitialLocation()
    }

    private fun setInitialLocation() {
        val loc = LocationManager.manager.currentSelectedLocation ?: return
        onLocationChanged(loc)
    }

    fun updateLocation() {
        location = LocationManager.manager.currentSelectedLocation
    }

    fun useLocation() {
        LocationManager.manager.addListenerAndLocate(this)
    }

    fun stopLocating() {
        LocationManager.manager.removeListener(this)
    }

    private var location: Location? = null

    /**
     * Fixes less than 100 m from the stored one are dropped, so small drift causes no re-sort; for
     * example, a 60 m move keeps the old order and a 300 m move re-sorts.
     */
    override fun onLocationChanged(location: Location?) {
        if (location != null
                && this.location != null
                && this.location!!.distanceTo(location) < 100
        ) {
            Log.v("nope")
        } else if (location != null) {
            Log.v("Location! $location")
            this.location = location
            updateObjectLocations(location)
            sort()
        } else {
            Log.v("nope")
        }
    }

    /**
     * The default is read at call time, so a call without arguments uses the manager's current fix
     * and returns early when there is none.
     */
    fun updateObjectLocations(location: Location? = LocationManager.manager.currentSelectedLocation) {
        if (location == null) {
            Log.d(TAG, "updateObjectLocations: No location")
            return
        }

        Log.d("PLACES", "Update object location for " + location.latitude + " lon " + location.longitude)
        for (c in objects) {
            c.original.setDistanceTo(location)
        }
    }

    fun addSorted(result: List<C>) {
        // Distances are written only for the new items; existing rows keep their earlier values
        // before the combined sort.
        location?.let { location ->
            for (content in result) {
                content.original.setDistanceTo(location)
            }
        }
        setNotifyOnChange(false)
        addAll(result)
        setNotifyOnChange(true)
        sort()
    }

    /**
     * compareValues orders a null lastDistance before any number, so rows without a distance come
     * first.
     */
    open fun sort() {
        // nearest points first
        sort { c1, c2 -> compareValues(c1.original.lastDistance, c2.original.lastDistance) }
    }

    companion object {
        private const val TAG = "BasePointContentAdapter"
        @JvmStatic
        fun distanceToText(distanceTo: Float?): String {
            return if (distanceTo != null) UnitUtils.stringForDistance(distanceTo.toInt()) else ""
        }

        @JvmStatic
        fun <T : Point> openPoint(context: Context, item: T) {
            if (item.hasContents())
                PlaceIntentBuilder(
                        context,
                        ContentDetailActivity::class.java
                ).point(item).start()
        }
    }
}
