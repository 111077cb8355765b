package com.zalletra.content

import pt.beware.RouteCore.Route
import pt.beware.RouteCore.RoutePoint

/** The points of the route in the route's order. */
fun routePointsOf(route: Route): List<RoutePoint> = route.routePoints?.sorted() ?: emptyList()
