/*
 * Runs a list of sync steps one after another as chained bolts Tasks, logging and timing each step
 * and optionally pushing progress fractions into a BehaviorSubject. syncV2 and quickSyncB2B only
 * pick the steps; performSync does the chaining. When images are requested, the steps fill
 * progress up to 0.5 and the download queue of FileDownloader fills the rest up to 1.0.
 */
package com.zalletra.services

import android.os.SystemClock
import bolts.Task
import bolts.TaskCompletionSource
import com.renleren.common.utils.FileDownloader
import com.renleren.common.utils.Log
import com.zalletra.app.Analytics
import com.zalletra.app.BaseApp
import com.zalletra.common.Registry
import com.zalletra.guest.GuestHelper
import io.reactivex.subjects.BehaviorSubject
import pt.beware.RouteCore.Route.AppSectionCode
import pt.beware.RouteCore.RouteCore

object Sync {

    /** Downloads everything */
    @JvmStatic
    fun syncV2(downloadImages: Boolean, percentageObservable: BehaviorSubject<Double>? = null): Task<Void> {

        // The steps run strictly in this list order.
        var syncTasks = listOf(
                SyncTasks.SyncEntity,
                SyncTasks.SyncNearby,
                SyncTasks.SyncEvents,
                SyncTasks.SyncTranslations,
                SyncTasks.SyncRoutes,
                SyncTasks.SyncTimeZone
        )

        // The configuration is only fetched when the stored one belongs to another app
        val configuration = ConfigurationManager.getConfiguration()
        // A missing configuration gives null here, so the configuration step is also added then,
        // unless Registry.appId is itself null.
        if (configuration?.getId()?.toInt() != Registry.appId) {
            // Prepending makes the configuration step run before all others.
            syncTasks = listOf(
                    SyncTasks.SyncConfiguration
                    ) + syncTasks
        }


        return performSync(downloadImages, percentageObservable, syncTasks)
    }

    private fun performSync(downloadImages: Boolean, percentageObservable: BehaviorSubject<Double>?, syncTasks: List<SyncTask>): Task<Void> {
        val size = syncTasks.size
        // END is the share of progress given to the steps; with images and seven steps each one
        // adds 0.5/7, about 0.071.
        val END = if (downloadImages) 0.5 else 1.0
        val increment = END / size

        // An already completed seed task lets the loop attach every step the same way.
        var t: Task<Any?> = Task.forResult(null)

        for (st in syncTasks) {
            // Progress is bumped before the step starts, and st.task() is only called when the
            // chain reaches this point. Because continueWith below returns normally, a step that
            // fails asynchronously is only logged, and the following steps still run.
            t = t.onSuccessTask {
                // The increment is added to the subject's current value, or to 0.0 if it is empty,
                // so any value already held shifts the whole bar.
                percentageObservable?.onNext((percentageObservable.value?:0.0)+increment)

                Log.i("SYNC", "STARTING  " + st.name)
                val start = SystemClock.uptimeMillis()
                (st.task() as Task<Any?>).continueWith<Any?> { task ->
                    val elapsed = SystemClock.uptimeMillis() - start
                    when {
                        task.error != null -> {
                            Analytics.time("LOADING", "SYNC_TASK", st.name + "_ERROR", elapsed)
                            Log.w("SYNC", "Error on " + st.name + " [$elapsed ms]", RuntimeException("SYNC Error on " + st.name + " [$elapsed ms]", task.error))
                        }
                        else -> {
                            Analytics.time("LOADING", "SYNC_TASK", st.name, elapsed)
                            Log.i("SYNC", "COMPLETED " + st.name + " [$elapsed ms] ")
                        }
                    }
                }
            }
        }

        if (!downloadImages) {
            return t.makeVoid()
        } else {
            // continueWithTask runs even if the chain faulted, such as when a step throws
            // synchronously.
            return t.continueWithTask {
                val toDownload = RouteCore.getCore().stuffToDownload

                if (toDownload.isEmpty()) {
                    percentageObservable?.onNext(1.0)
                    return@continueWithTask Task.forResult<Void>(null)
                }

                val tcs = TaskCompletionSource<Void>()

                // The notifier is held by FileDownloader, so it is set before checkMultimedia
                // starts the downloads.
                FileDownloader.setNotifier(object : FileDownloader.Notification() {
                    private var downloads: Double = 0.0

                    override fun start(downloads: Int) {
                        this.downloads = downloads.toDouble()
                    }

                    override fun queueUpdate(i: Int) {
                        // The largest queue length seen becomes the denominator; for example,
                        // start(10) and then queueUpdate(4) give (10-4)/10*0.5+0.5 = 0.8.
                        if (downloads < i) downloads = i.toDouble()
                        percentageObservable?.onNext((downloads - i) / downloads * END + END)
                    }

                    override fun finished() {
                        percentageObservable?.onNext(1.0)
                        // Swapping in a plain notifier stops later downloads from reporting to
                        // this subject or completing this source again.
                        FileDownloader.setNotifier(FileDownloader.Notification())
                        tcs.setResult(null)

                    }
                })


                RouteCore.getCore().checkMultimedia(toDownload)

                // The returned task completes only when finished() is called.
                tcs.task
            }
        }
    }

    /** Only downloads the translations. */
    @JvmStatic
    fun quickSyncB2B(percentageObservable: BehaviorSubject<Double>? = null): Task<Void> {
        val syncTasks = listOf(SyncTasks.SyncTranslations)
        // Passing false skips images, so this step fills progress up to 1.0.
        return performSync(false, percentageObservable, syncTasks)
    }

    /** Downloads the routes */
    @JvmStatic
    fun fetchRoutes(): Task<Void> {
        val list = listOf(
                AppSectionCode.COLLECTIONS_PLACES,
                AppSectionCode.PLACES,
                AppSectionCode.LOCAL_EXPERT,
                AppSectionCode.COLLECTIONS
                         )

        return BaseApp.interactorsFactory.routeInteractor.syncRoutes(list, false)
    }

    /**
     * The name labels logs and analytics; the task lambda defers the work until the chain calls
     * it.
     */
    open class SyncTask(val name: String, val task: () -> Task<*>)

    abstract class SyncTasks private constructor() {

        object SyncConfiguration : SyncTask("Configuration", { ConfigurationManager.configurationSyncTask() })

        object SyncRoutes : SyncTask("Routes", { RouteHelper.routesSyncTask() })

        object SyncNearby : SyncTask("Nearby", { NearbySync.nearbySyncTask() })

        object SyncEntity : SyncTask("Entity", { Entity.fetchEntity() })

        object SyncTranslations : SyncTask("Translations", { TranslationManager.translationsSyncTask() })

        object SyncEvents : SyncTask("Events", { Events.eventsSyncTask() })

        object SyncZalleTraPhone : SyncTask("ZalleTraPhone", { GuestHelper.get.additionSyncTask() })

        object SyncAds : SyncTask("Ads", { AdsManager.adsSyncTask() })

        object SyncTimeZone : SyncTask("TimeZone", { TimeZoneSync.timeZoneSyncTask() })
    }
}
