// Stand-in for Koin 0.9's org.koin.standalone.StandAloneContext, which is not served by any
// registry. Written from the app's callers (app/BaseApp.kt, interactors/InteractorsFactory.kt).
package org.koin.standalone

import org.koin.KoinContext

/** Holds the Koin context last started; empty until then. */
object StandAloneContext {
    var koinContext: KoinContext = KoinContext()
        internal set
}
