package com.zalletra.collections

import android.content.Context

import com.renleren.common.utils.CFArrayAdapter

import pt.beware.RouteCore.Route

/**
 * A list of routes whose rows report taps to a RouteListHandler. Subclasses build the rows.
 */
abstract class BaseRouteListAdapter(
        context: Context,
        routes: List<Route>,
        protected val handler: RouteListHandler
) : CFArrayAdapter<Route>(context, routes) {

    /**
     * Told of the route whose row was tapped.
     */
    interface RouteListHandler {
        fun onRouteClicked(route: Route)
    }

    /**
     * Replaces the rows with the given routes and refreshes the list once.
     */
    fun setRoutesAndUpdate(routes: List<Route>) {
        // Copied first, in case routes is the list this adapter holds.
        val newRoutes = ArrayList(routes)
        setNotifyOnChange(false)
        clear()
        addAll(newRoutes)
        notifyDataSetChanged()
    }
}
