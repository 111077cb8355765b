/*
 * Forwards route syncs for the given app sections to the global RouteCore singleton, logging the
 * request and returning its Task unchanged.
 */
package com.zalletra.interactors

import bolts.Task
import com.renleren.common.utils.Log
import pt.beware.RouteCore.Route
import pt.beware.RouteCore.RouteCore

class RouteInteractorImpl : RouteInteractor {

    override fun syncRoutes(appSectionCodeList: List<Route.AppSectionCode>, force: Boolean): Task<Void> {
        Log.d(TAG, "Sync routes")
        Log.d(TAG, "Route sync for: $appSectionCodeList")
        // The force flag passes through untouched; RouteCore decides what it changes.
        return RouteCore.getCore().syncRoutes(appSectionCodeList, force)
    }

    companion object {
        private val TAG = RouteInteractorImpl::class.java.simpleName
    }
}
