/*
 * Wraps a location together with an optional stop point, a distance and an index, and hands the
 * coordinates, distance and index to CFLocation. The Location-based constructors funnel into the
 * primary one. They measure the distance to a reference location when one is given and otherwise
 * store -1 to mean no distance. A companion helper returns the centre of the bounding box around a
 * set of points.
 */
package pt.beware.RouteCore

import android.location.Location
import com.renleren.common.utils.CFLocation
import com.renleren.common.utils.Log
import java.text.DecimalFormat
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

open class RCLocation : CFLocation {

    @JvmField val stop: Point?

    @JvmOverloads
    constructor(location: Location,
                stop: Point?,
                distance: Float,
                index: Int = -1) : super(location, distance, index) {
        this.stop = stop
    }

    @JvmOverloads
    constructor(location: Location,
                stop: Point?,
                reference: Location? = null) : this(location, stop, reference?.let { location.distanceTo(it) } ?: -1f, -1)

    @JvmOverloads
    constructor(stop: Point, reference: Location, index: Int = -1)
            : this(stop.location, stop, stop.location.distanceTo(reference), index)

    constructor(lat: Double, lng: Double, loc: Location?, index: Int) : super(lat, lng, loc, index) {
        stop = null
    }

    constructor(lat : Double, lng : Double, s : RoutePoint?) : super(lat, lng) {
        stop = s
    }
    constructor(l: Location) : this(l, null)
    constructor(lat: Double, lng: Double, loc : Location) : super(lat, lng, loc) {
        stop = null
    }
    constructor(lat: Double, lng: Double) : super(lat, lng) {
        stop = null
    }

    override fun toString(): String {
        val s = "${DECIMAL_FORMAT.format(latitude)},${DECIMAL_FORMAT.format(longitude)}"
        // Bare coordinates are returned only when there is no stop and no distance; the stop
        // number is shown only for RoutePoint stops.
        return if (stop != null || distance != -1f) {
            "[RCLoc $s" +
                    "${if (stop is RoutePoint) "  S ${(stop as RoutePoint).getStopNumber()}" else ""}" +
                    (if (distance > -1) "  D ${DECIMAL_FORMAT.format(distance)}" else "") +
                    "]"
        } else s
    }

    companion object {
        private val TAG = "RCLocation"

        @JvmStatic
        fun getCenterOfPoints(locations: Collection<Point>): Location {
            // The maxima are seeded with -Double.MAX_VALUE, not MIN_VALUE, because MIN_VALUE is
            // the smallest positive double. For example, points (0,0), (10,2) and (4,8) give a box
            // of 0..10 by 0..8 and a centre of 5,4. An empty collection yields 0,0.
            var lat1 = Double.MAX_VALUE
            var lat2 = -Double.MAX_VALUE
            var lng1 = Double.MAX_VALUE
            var lng2 = -Double.MAX_VALUE
            for (p in locations) {
                Log.d(TAG, "${p.lat},${p.lng}")
                lat1 = Math.min(lat1, p.lat)
                lat2 = Math.max(lat2, p.lat)
                lng1 = Math.min(lng1, p.lng)
                lng2 = Math.max(lng2, p.lng)
            }
            Log.d(TAG, "${(lat1 + lat2) / 2},${(lng1 + lng2) / 2}")
            return CFLocation((lat1 + lat2) / 2, (lng1 + lng2) / 2)
        }
    }
}
