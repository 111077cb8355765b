/*
 * Keeps a list of points ordered by distance from the user and re-sorts it as the location
 * changes. A fix can reach the adapter at construction, through the location manager once
 * useLocation registers it, or from the fix stored before addSorted adds new items. Each accepted
 * fix writes distances into the points and re-sorts them. Callers should pair useLocation with
 * stopLocating so the manager drops this listener.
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
import com.zalletra.content.ContentDetailActivity
import com.zalletra.content.PlaceIntentBuilder
import pt.beware.RouteCore.Point

abstract class BasePoiAdapter<T : Point, out V : View>(
        context: Context,
        private val objects: List<T>,
        setInitialLocation: Boolean
) : CFArrayAdapter2<T, V>(context, objects), LocationSource.OnLocationChangedListener {

    init {
        if (setInitialLocation) setInitialLocation()
    }

    private fun setInitialLocation() {
        val loc = LocationManager.manager.currentSelectedLocation ?: return
        onLocationChanged(loc)
    }

    /**
     * Only records the current fix and recomputes no distances, so the fix takes effect at the
     * next addSorted.
     */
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
     * distanceTo is in metres. With a stored fix, a new fix 80 m away is ignored, while one 150 m
     * away replaces it, recomputes all distances and re-sorts. A null fix changes nothing.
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

    fun updateObjectLocations(location: Location? = LocationManager.manager.currentSelectedLocation) {
        if (location == null) {
            Log.d(TAG, "updateObjectLocations: No location")
            return
        }
        Log.d("PLACES", "Update object location for " + location.latitude + " lon " + location.longitude)
        for (point in objects) {
            point.setDistanceTo(location)
        }
    }

    companion object {
        private const val TAG = "BasePoiAdapter"

        @JvmStatic
        fun distanceToText(distanceTo: Float?): String {
            return if (distanceTo != null) UnitUtils.stringForDistance(distanceTo.toInt()) else ""
        }

        @JvmStatic
        fun <T : Point> openPoint(context: Context, item: T) {
            if (item.hasContents()) PlaceIntentBuilder(context, ContentDetailActivity::class.java).point(item).start()
        }
    }

    /**
     * New items get distances only when a fix is stored; otherwise they keep whatever lastDistance
     * they already had when sorted.
     */
    fun addSorted(result: List<T>) {
        if (location != null) for (s in result) {
            s.setDistanceTo(location!!)
        }
        setNotifyOnChange(false)
        addAll(result)
        setNotifyOnChange(true)
        sort()
    }

    open fun sort() {
        // nearest points first
        sort { p1, p2 -> compareValues(p1.lastDistance, p2.lastDistance) }
    }
}
