/*
 * Shows a list of routes loaded off the main thread. onCreate gives the adapter an empty list,
 * then getRoutes filters the routes in the background. A continuation on the UI thread either
 * shows the loading panel or passes the routes to the adapter. Tapping a route opens its detail
 * screen and sends an analytics event. Subclasses may override getRoutes and onStartAnalytics.
 */
package com.zalletra.collections

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import bolts.Continuation
import bolts.Task
import com.renleren.common.CFActivity
import com.renleren.common.utils.Log
import com.zalletra.R
import com.zalletra.ads.WrapperAdView
import com.zalletra.app.Analytics
import com.zalletra.app.NavBar
import com.zalletra.common.keys.StatisticConstants
import com.zalletra.content.ContentDetailActivity
import com.zalletra.content.PlaceIntentBuilder
import com.zalletra.services.ConfigurationManager
import com.zalletra.util.AppViewHelpers
import com.zalletra.util.setElevation
import pt.beware.RouteCore.Route
import pt.beware.RouteCore.RouteCoreHelper
import java.util.ArrayList

open class CollectionListActivity : CFActivity(), BaseRouteListAdapter.RouteListHandler {

    /**
     * Resolved on first use, which must come after setContentView because it looks the view up in
     * the layout.
     */
    private val navBar by lazy { findViewById<NavBar>(R.id.navbar).apply { setElevation(true); setBackButton() } }

    private var adView: WrapperAdView? = null

    private var routes : List<Route>? = null

    internal var adapter: CollectionListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.b2c_route_list)

        val extras = intent.extras

        title = AppViewHelpers.getAppScreenName(extras)

        initView()
        initList()

        // initList must run first, because updateUI does nothing while adapter is null.
        val routesTask = getRoutes()
        // Runs on the UI thread so views can be changed; a failed task is only logged and the
        // empty list stays.
        routesTask.continueWith(Continuation<List<Route>, Any?> { task ->
            if (task.isFaulted) {
                Log.e(TAG, "Failed to get routes", task.error)
                return@Continuation null
            }
            routes = task.result
            Log.d(TAG, "Got routes with size: ${routes!!.size}")

            // An empty result shows the loading panel; a non-empty one hides it through updateUI.
            if (routes!!.isEmpty()) {
                showLoading(true)
            } else {
                updateUI()
            }

            null
        }, Task.UI_THREAD_EXECUTOR)
    }

    override fun setTitle(title: CharSequence) {
        super.setTitle(title)
        navBar.setTitle(title)
    }

    private fun initView() {
        val loadingText = findViewById<TextView>(R.id.message)
        loadingText.text = "Getting the best collection for you..."
        loadingText.setTextColor(ConfigurationManager.mainColor)
    }

    private fun showLoading(show: Boolean) {
        findViewById<LinearLayout>(R.id.loading_container).visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun initList() {
        // The adapter starts with an empty list and gets the loaded routes later through
        // setRoutesAndUpdate.
        routes = ArrayList()
        adapter = CollectionListAdapter(this, routes!!, this)
        findViewById<ListView>(R.id.list).adapter = adapter
        adapter!!.notifyDataSetChanged()
    }

    open fun getRoutes(): Task<List<Route>> {
        Log.d(TAG, "Get routes from DB")

        // Runs off the main thread and keeps the order from getRegularRoutesSorted.
        return Task.callInBackground {
            val regularRoutesSorted = RouteCoreHelper.getRegularRoutesSorted()
            val iterable = CollectionListActivity.removeRoutesWithNoStops(regularRoutesSorted)
            for (route in iterable) {
                // Prefetches the multimedia of each route
                route.multimedia
            }
            iterable
        }
    }

    private fun updateUI() {
        if (adapter != null) {
            showLoading(false)
            Log.d(TAG, "Update the UI routes size: ${routes!!.size}")
            adapter!!.setRoutesAndUpdate(routes!!)
        }

    }

    /**
     * Runs on every start, so the screen and list events are sent again each time the activity
     * returns.
     */
    override fun onStart() {
        super.onStart()
        onStartAnalytics()
        adView?.willReappear()
    }

    open fun onStartAnalytics() {
        Analytics.screen("COLLECTIONS_SCREEN"); Analytics.event("COLLECTIONS", "LIST")
    }

    override fun onRouteClicked(route: Route) {
        Log.d(TAG, "Route clicked: ${route.id!!}")
        // A route whose id is null throws here before any screen opens.
        startActivity(PlaceIntentBuilder(this, ContentDetailActivity::class.java).collection(route.id!!).build())
        Analytics.event("COLLECTIONS", "SELECT", StatisticConstants.Collections.getLabel(route))
    }

    companion object {
        /**
         * Builds a new list and leaves the input unchanged; stop counts [3, 0, 1] keep the first
         * and third routes in order.
         */
        @JvmStatic fun removeRoutesWithNoStops(routes: List<Route>): List<Route> {
            val routes1 = ArrayList<Route>()
            for (route in routes) {
                if (route.stopCount > 0) {
                    routes1.add(route)
                }
            }
            return routes1
        }
    }
}
