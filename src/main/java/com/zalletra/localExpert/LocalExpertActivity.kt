/*
 * Lists local expert routes on a collection screen, logging list analytics on start and loading
 * the routes off the main thread.
 */
package com.zalletra.localExpert

import bolts.Task
import com.renleren.common.utils.Log
import com.zalletra.app.Analytics
import com.zalletra.collections.CollectionListActivity
import com.zalletra.common.keys.StatisticConstants
import pt.beware.RouteCore.Route
import pt.beware.RouteCore.RouteCoreHelper

class LocalExpertActivity : CollectionListActivity() {
    override fun onStartAnalytics() {
        StatisticConstants.LocalExpert.Screens.list()
        StatisticConstants.LocalExpert.list()
    }

    override fun getRoutes(): Task<List<Route>> {
        Log.d(TAG, "Get routes from DB")
        // Reads the database in a background Task and drops routes without stops before returning
        // them.
        return Task.callInBackground {
            removeRoutesWithNoStops(RouteCoreHelper.getLocalExpertRoutes())
        }
    }
}
