/*
 * Registers the concierge managers, state store and interactors in one Koin module, where each
 * get() argument is resolved by type from registered definitions.
 */
package com.zalletra.app

import com.zalletra.concierge.ConciergeBackgroundFetchManager
import com.zalletra.concierge.ConciergePendingMessagesManager
import com.zalletra.concierge.ConciergeStateManager
import com.zalletra.concierge.ConciergeStateStore
import com.zalletra.interactors.ConciergeDbInteractor
import com.zalletra.interactors.ConciergeDbInteractorImpl
import com.zalletra.interactors.ConciergeServerInteractor
import com.zalletra.interactors.ConciergeServerInteractorImpl
import com.zalletra.interactors.TimeInteractor
import com.zalletra.interactors.TimeInteractorImpl
import org.koin.dsl.module.applicationContext

val appModule = applicationContext {
    provide { ConciergeBackgroundFetchManager(get()) }
    provide { ConciergeStateStore(get()) }
    provide { ConciergePendingMessagesManager(get(), get(), get()) }
    // bind also registers the implementation under its interface, so get() for
    // ConciergeDbInteractor returns it.
    provide { ConciergeDbInteractorImpl(get()) }.bind(ConciergeDbInteractor::class)
    provide { ConciergeServerInteractorImpl() }.bind(ConciergeServerInteractor::class)
    provide { ConciergeStateManager(get(), get(), get(), get()) }
    // isSingleton = false creates a fresh TimeInteractorImpl per request, unlike the shared
    // definitions above.
    provide(isSingleton = false) { TimeInteractorImpl() }.bind(TimeInteractor::class)
}
