/*
 * Helper object for the concierge feature. It checks internet access by probing a generate_204
 * endpoint and sets up or removes the concierge view based on the current entity. It also checks
 * the route service with a background HEAD request, formats distances and temperatures, and clears
 * or queries stored route data through ORMLite. The methods keep no shared state;
 * initConciergeView relies on hasConciergeAndLog for its entity check.
 */
package com.zalletra.concierge.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import bolts.Task
import com.renleren.common.utils.Log
import com.renleren.common.utils.NetworkingUtils
import com.renleren.common.utils.UnitUtils
import com.zalletra.R
import com.zalletra.app.Analytics
import com.zalletra.app.NavBar
import com.zalletra.common.ImageCache
import com.zalletra.common.Registry
import com.zalletra.concierge.views.ConciergeActivity
import com.zalletra.concierge.views.ConciergeView
import com.zalletra.services.AppDatabaseHelper
import com.zalletra.services.Entity
import com.j256.ormlite.misc.TransactionManager
import com.j256.ormlite.table.TableUtils
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import pt.beware.RouteCore.DatabaseHelper
import pt.beware.RouteCore.Route
import pt.beware.RouteCore.RoutePoint
import pt.beware.RouteCore.Sync.MySightApi2

object Utils {
    private val TAG = Utils::class.java.simpleName
    private val iTAG = TAG + ".InternetAccess"
    /**
     * The system property overrides only the scheme and host, and "/generate_204" is always
     * appended, so an override should not end with a slash.
     */
    private val GENERATE_204 = System.getProperty("generate204.url", "http://clients3.google.com") + "/generate_204"


    /**
     * @return true if the device has an internet connection.
     */
    fun hasInternetAccess(): Boolean {
        var result: Boolean
        // The HTTP probe runs only when a network is connected, and it does network I/O on the
        // calling thread with 2-second connect and read timeouts.
        if (NetworkingUtils.isConnectedToANetwork()) {
            var urlConnection: HttpURLConnection? = null
            try {
                Log.d(iTAG, "Trying to reach $GENERATE_204")
                urlConnection = URL(GENERATE_204).openConnection() as HttpURLConnection
                urlConnection.setRequestProperty("User-Agent", "Android")
                urlConnection.setRequestProperty("Connection", "close")
                urlConnection.connectTimeout = 2000
                urlConnection.readTimeout = 2000
                urlConnection.connect()
                // Access counts only for status 204 with an empty body, so a portal answering 200
                // or sending content yields false.
                result = urlConnection.responseCode == 204 && urlConnection.contentLength == 0
            } catch (e: IOException) {
                Log.w(iTAG, "Error checking internet connection: " + e.message)
                result = false
            } finally {
                // The connection is disconnected whether the probe succeeded or threw.
                urlConnection?.disconnect()
            }
        } else {
            Log.d(iTAG, "No network available!")
            result = false
        }
        return result
    }

    /**
     * With no concierge, the view is hidden; if the entity has requests, the navbar's right button
     * becomes the profile button and the view is detached. That branch requires a current entity
     * and a NavBar parent.
     */
    fun initConciergeView(view: ConciergeView, source: String) {
        val context = view.context
        val hasConcierge = hasConciergeAndLog()
        if (!hasConcierge) {
            view.visibility = View.INVISIBLE
            val entity = Entity.getEntity()!!

            if (entity.hasRequests()) {
                val navbar = view.parent as NavBar
                val pb = ImageCache.instance.profileButton
                pb.setOnButton(navbar.rightButton, null)
                navbar.rightButton.visibility = View.VISIBLE
                val parent = view.parent
                if (parent != null && parent is ViewGroup) {
                    parent.removeView(view)
                }
            }

            return
        }
        // A missing concierge state counts as not blocked, so the state flag is true unless a
        // state exists and blocks user input.
        view.setState(Registry.conciergeState?.isUserInputBlocked != true)
                .setIcon(ContextCompat.getDrawable(context, R.drawable.ic_clarice_icon) ?: error("Failed to get drawable!"))
                .setMessagesBackground(ContextCompat.getDrawable(context, R.drawable.concierge_icon_back) ?: error("Failed to get drawable!"))
                .setMessagesTextColor(Color.WHITE)
                .setClickListener { v ->
                    Analytics.event("CHAT", "SELECT", source)
                    // The click is logged with the caller's source before ConciergeActivity starts
                    // for result with request code 0; the view's context must be an Activity.
                    val intent = Intent(v.context, ConciergeActivity::class.java)
                    (v.context as Activity).startActivityForResult(intent, 0)

                }
    }

    @JvmStatic
    fun getScreenHeight(context: Context): Int {
        val size = Point()
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // Size is in pixels of the default display, and only the y value is returned.
        wm.defaultDisplay.getSize(size)
        return size.y
    }

    fun hasConciergeAndLog(): Boolean {
        // A missing entity is treated as having no concierge.
        val hasConcierge = Entity.getEntity()?.hasInAppConcierge() ?: false
        Log.d(TAG, "Has concierge: $hasConcierge")
        return hasConcierge
    }

    @JvmStatic
    fun distanceToText(distanceTo: Float?): String {
        // The float is truncated toward zero before formatting, for example 12.9f becomes 12, and
        // null gives an empty string.
        return distanceTo?.let { UnitUtils.stringForDistance(it.toInt()) } ?: ""
    }

    fun isServiceAvailable() : Task<Boolean> {
        // Any status below 400 counts as available, for example 302 gives true and 404 false; an
        // I/O exception faults the Task instead of yielding false.
        return Task.callInBackground<Boolean> {
            val url = URL(MySightApi2.URL_PRODUCTION)
            val urlc = url.openConnection() as HttpURLConnection
            urlc.requestMethod = "HEAD"
            val code = urlc.responseCode
            urlc.disconnect()
            Log.d("AVAILABLE", "CODE: $code")
            if (code >= 400) {
                Log.d("AVAILABLE", "SERVER ERROR")
                false
            } else {
                true
            }
        }
    }

    fun formatTemperature(value: Double?, system : UnitUtils.System) : String {
        // The value is rounded to no decimals with US formatting, for example 21.6 becomes "22º"
        // followed by the system's temperature suffix.
        return String.format(Locale.US, "%.0fº%s", value, system.temperature())
    }

    fun deleteData() {
        val helper = AppDatabaseHelper.getHelper()
        val connectionSource = helper.connectionSource
        // Clears the stored route data in a single transaction
        TransactionManager.callInTransaction(connectionSource) {
            TableUtils.clearTable(connectionSource, RoutePoint::class.java)
            TableUtils.clearTable(connectionSource, pt.beware.RouteCore.Point::class.java)
            TableUtils.clearTable(connectionSource, Route::class.java)
            // The transaction callable must return a value; null is ignored.
            null
        }
    }

    fun getPointsOfAppSection(vararg codes: Route.AppSectionCode): List<pt.beware.RouteCore.Point> {
        val points = DatabaseHelper.getPointRuntimeDao().queryForAll()
        val routePoints = DatabaseHelper.getRoutePointDao().queryForAll()
        // Both tables are loaded fully and merged. Rows with no route never match because the
        // codes are non-null, and empty codes give an empty list.
        return (points + routePoints).filter { codes.contains(it.route?.appSectionCode) }
    }
}
