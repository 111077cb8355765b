package com.zalletra.interactors

import bolts.Task
import pt.beware.RouteCore.Route

interface RouteInteractor {

    /** Syncs the routes of the given sections; force marks the sync as an update of known routes. */
    fun syncRoutes(appSectionCodeList: List<Route.AppSectionCode>, force: Boolean): Task<Void>
}
