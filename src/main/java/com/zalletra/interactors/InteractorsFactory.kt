/*
 * Hands out interactor objects through one lazily created singleton. The database, server and
 * concierge-state getters fetch their objects from the global Koin standalone context on every
 * read. The route and change-location getters build a new implementation each time.
 */
package com.zalletra.interactors

import com.zalletra.changelocation.ChangeLocationInteractor
import com.zalletra.changelocation.ChangeLocationInteractorImpl
import com.zalletra.concierge.ConciergeStateManager
import org.koin.KoinContext
import org.koin.standalone.StandAloneContext

class InteractorsFactory private constructor() {

    @Deprecated("Use Koin injection.")
    val conciergeDbInteractor: ConciergeDbInteractor
        get() = (StandAloneContext.koinContext as KoinContext).get()

    @Deprecated("Use Koin injection.")
    val conciergeServerInteractor: ConciergeServerInteractor
        get() = (StandAloneContext.koinContext as KoinContext).get()

    /**
     * Each read returns a fresh instance, so callers wanting shared state must keep their own
     * reference.
     */
    val routeInteractor: RouteInteractor
        get() = RouteInteractorImpl()

    val changeLocationInteractor: ChangeLocationInteractor
        get() = ChangeLocationInteractorImpl()

    val conciergeStateManager: ConciergeStateManager
        get() = (StandAloneContext.koinContext as KoinContext).get()

    companion object {

        @JvmStatic
        val instance by lazy { InteractorsFactory() }
    }
}
