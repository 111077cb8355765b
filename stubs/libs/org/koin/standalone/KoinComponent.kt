// Stand-in for Koin 0.9's org.koin.standalone.KoinComponent and its inject(), which are not served by
// any registry. Written from the app's callers (util/TimeUtils.kt, concierge/views/ConciergeView.kt,
// concierge/ConciergePendingMessagesManager.kt).
package org.koin.standalone

/** Marks a class that takes its dependencies from the started Koin context. */
interface KoinComponent

/** Resolves T from [StandAloneContext.koinContext] on first use. */
inline fun <reified T : Any> KoinComponent.inject(): Lazy<T> = lazy { StandAloneContext.koinContext.get<T>() }
