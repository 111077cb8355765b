package com.zalletra.services

import bolts.Task

/**
 * Routes step of the sync: the route listing of every section the app shows, the descriptions of
 * new or changed routes and their icons.
 */
object RouteHelper {

    @JvmStatic
    fun routesSyncTask(): Task<Void> = Sync.fetchRoutes()
}
