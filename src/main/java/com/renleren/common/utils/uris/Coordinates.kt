package com.renleren.common.utils.uris

import android.content.Context
import android.graphics.Color
import android.location.Location
import android.view.Gravity
import android.widget.TextView
import android.view.ViewGroup
import android.content.pm.ResolveInfo
import com.renleren.common.utils.CFArrayAdapter2
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.UrlUtils
import kotlin.jvm.JvmStatic
import kotlin.math.roundToInt

/**
 * Coordinates utilities for opening and sharing.
 */
object Coordinates {

    /**
     * The 0,0 position is a placeholder and the real place is in q. getIntent looks for this exact
     * text.
     */
    private const val GEO_PREFIX = "geo:0,0?q="

    /**
     * Builds a query for with name and coordinates: "38.3,-9.3 (Name)" or, if no name, just the coordinates.
     */
    fun buildQuery(name: String?, lat: Double, lng: Double): String = buildQuery(name, "$lat,$lng")

    /**
     * The name is trimmed: (" Home ", "38.7,-9.1") gives "38.7,-9.1 (Home)".
     */
    private fun buildQuery(name: String?, coords: String): String = if (name != null) "$coords (${name.trim()})" else coords

    /**
     * Returns a URL for the coordinates.
     */
    fun urlForCoordinates(lat: Double, lng: Double): String = "geo:$lat,$lng"

    /**
     * Returns a URL for the coordinates.
     */
    fun urlForCoordinates(location: Location): String = urlForCoordinates(location.latitude, location.longitude)

    /**
     * Returns a URL for the name and coordinates, or null if no coordinates are specified.
     */
    @JvmStatic fun urlForCoordinates(name: String, coords: String?): String? = if (coords == null) null else GEO_PREFIX + buildQuery(name, coords)

    /**
     * Whether it's likely that there are apps that can open the URL `geo:0,0`.
     */
    private var geoOk: Boolean? = null

    fun canHandleDirections(context: Context): Boolean {
        // The check runs once per process. Every later call reuses the first result, whatever the
        // context.
        if (geoOk == null)
            geoOk = UrlUtils.canHandleUrl(context, "geo:0,0")
        return geoOk!!
    }

    /**
     * if we can handle the geo: protocol, use it, otherwise build an http://maps.google.com url.
     */
    fun getIntent(context: Context, url: String): String = if (!canHandleDirections(context))
        /**
         * Only the literal "geo:0,0?q=" text is rewritten. A plain "geo:lat,lng" URL passes
         * through unchanged.
         */
        url.replace("geo:0,0?q=", "http://maps.google.com/maps?q=")
    else
        url


    /**
     * If a geo url is provided, tries to open.
     */
    fun tryOpenUrl(context: Context, url: String?) = url != null && url.startsWith("geo:") && UrlUtils.tryStartIntentForUrl(context, getIntent(context, url))

    /**
     * Tries to open a geo location for a location.
     */
    fun tryOpenCoordinates(context: Context, location: Location) = UrlUtils.tryStartIntentForUrl(context, getIntent(context, urlForCoordinates(location)))

    /**
     * Tries to open a geo location for coordinates.
     */
    fun tryOpenCoordinates(context: Context, lat: Double, lng: Double) = UrlUtils.tryStartIntentForUrl(context, getIntent(context, urlForCoordinates(lat, lng)))

    /**
     * Tries to open Google Maps with directions to the specified coordinates.
     */
    fun tryGoogleMapsDirections(context: Context, name: String?, lat: Double, lng: Double): Boolean {
        // The destination holds only the coordinates, such as "...&destination=38.7,-9.1".
        val url = "https://www.google.com/maps/dir/?api=1" + "&destination=" + buildQuery(null, lat, lng)
        val intent = UrlUtils.intentForUrl(url).setPackage("com.google.android.apps.maps")
        // Tried in order until one starts: the Maps app, then any handler of the https URL, then a
        // geo URL.
        return UrlUtils.tryStartIntent(context, intent) ||
                UrlUtils.tryStartIntent(context, UrlUtils.intentForUrl(url), false) ||
                tryOpenCoordinates(context, lat, lng)
    }

    class ShareIntentListAdapter(context: Context, objects: List<ResolveInfo>) : CFArrayAdapter2<ResolveInfo, TextView>(context, objects) {

        /**
         * The padding is 10 scaled by density, so a density of 2 gives 20 px on every side.
         */
        override fun instantiateView(parent: ViewGroup) = TextView(context).apply {
            setTextColor(Color.BLACK)
            gravity = Gravity.CENTER
            (10 * ImageUtils.getDensity()).roundToInt().let { setPadding(it, it, it, it) }
        }

        override fun setupView(view: TextView, item: ResolveInfo) {
            view.text = item.activityInfo.applicationInfo.loadLabel(context.packageManager)
            // The app's icon is drawn above its label.
            view.setCompoundDrawablesWithIntrinsicBounds(null, item.activityInfo.applicationInfo.loadIcon(context.packageManager), null, null)
        }

    }

}
