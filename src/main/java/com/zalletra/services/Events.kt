package com.zalletra.services

import bolts.Task
import pt.beware.RouteCore.Event

/**
 * Events step of the sync: the entity's events are stored with their translations and icons.
 */
object Events {

    @JvmStatic
    fun eventsSyncTask(): Task<List<Event>> = EventFacade.fetch()
}
