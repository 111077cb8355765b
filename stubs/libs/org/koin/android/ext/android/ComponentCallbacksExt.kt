// Stand-in for Koin 0.9's Android extensions (org.koin.android.ext.android: startKoin, inject),
// which are not served by any registry. Written from the app's callers (app/BaseApp.kt,
// home/HomeActivity.kt, concierge/views/ConciergeFragment.kt, concierge/services/CheckForNewMessagesService.kt).
package org.koin.android.ext.android

import android.app.Application
import android.content.ComponentCallbacks
import android.content.Context
import org.koin.KoinContext
import org.koin.dsl.module.BeanDefinition
import org.koin.dsl.module.Module
import org.koin.standalone.StandAloneContext

/**
 * Starts a new Koin context from [modules], with [application] declared as Application and Context,
 * and makes it the one that get/inject resolve from.
 */
fun ComponentCallbacks.startKoin(application: Application, modules: List<Module>) {
    val koinContext = KoinContext()
    koinContext.declare(BeanDefinition(Application::class, true) { application }.bind(Context::class))
    modules.forEach { it.loadInto(koinContext) }
    StandAloneContext.koinContext = koinContext
}

/** Resolves T from the started Koin context on first use. */
inline fun <reified T : Any> ComponentCallbacks.inject(): Lazy<T> = lazy { StandAloneContext.koinContext.get<T>() }
