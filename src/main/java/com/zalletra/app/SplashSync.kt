/*
 * Runs the splash-screen startup: it checks whether the server can be reached, can wipe local
 * data, and then either opens the home screen from cached data or fetches configuration and syncs
 * content first. Control goes from startSync to initApp, which waits for the activity's
 * location-permission task, and then to initApp2. On its first pass initApp2 always refetches
 * configuration and comes back through gotConfigurationV2 into initApp. On the second pass it
 * branches on entity type into entity loading and the content sync. State is shared through
 * Registry flags and the firstTime field, and the companion helpers let callers decide whether a
 * sync can be skipped.
 */
package com.zalletra.app

import bolts.Task
import bolts.Task.UI_THREAD_EXECUTOR
import com.renleren.common.utils.Log
import com.renleren.common.utils.NetworkingUtils
import com.zalletra.common.Registry
import com.zalletra.concierge.utils.Utils
import com.zalletra.services.Configuration
import com.zalletra.services.ConfigurationManager
import com.zalletra.services.Entity
import com.zalletra.services.EntityType
import com.zalletra.services.Sync
import com.zalletra.util.NetworkUtils
import io.reactivex.Single
import java.util.Date
import pt.beware.RouteCore.Route
import pt.beware.RouteCore.RouteCore
import pt.beware.common.Localization

class SplashSync(val activity: SplashScreen,
                 private val shouldDeleteData: Boolean,
                 private val downloadAll: Boolean,
                 private val isSimpleSync: Boolean) {


    /**
     * Forces one configuration fetch per instance even when a cached configuration exists. It is
     * cleared before that fetch so the next initApp2 pass goes on to the entity branches instead
     * of fetching again.
     */
    private var firstTime = true

    internal fun startSync() {

        // The continuation runs on the UI thread, and errors from the returned chain reach
        // activity.handleTaskError at the end.
        NetworkUtils.serverAccessible().continueWithTask({ task ->
            if (shouldDeleteData) {
                Log.d(TAG, "Delete data")
                val core = RouteCore.getCore()
                core.clear()
                Utils.deleteData()
            }

            when {
                // Any non-faulted server check counts as reachable; its result value is ignored.
                !task.isFaulted -> { // NETWORK
                    Log.d(TAG, "Has internet sync")
                    // DO SYNC
                    initApp()
                }
                else -> {
                    Log.i(TAG, "No internet, check for data and open")
                    if (hasOfflineDataToOpenHomeScreen()) { // NO NETWORK + DATA
                        Log.d(TAG, "No Internet: We have data, open home screen")
                        activity.openHomeScreen()
                        Task.forResult<Void>(null)
                    } else { // NO NETWORK + NO DATA
                        Log.i(TAG, "No Internet: No cached data to open.")
                        // continueWithTask runs initApp whether the alert task succeeds or fails.
                        NetworkUtils.checkServerAccessibleWithUserAlerts(activity, true)
                                .continueWithTask { initApp() }
                    }
                }
            }
        }, UI_THREAD_EXECUTOR).continueWith({ task -> activity.handleTaskError(task) }, UI_THREAD_EXECUTOR)
    }


    fun initApp(): Task<Void> {

        val task: Task<Void>
        // locRequestTask must be set before this call, since the !! throws otherwise.
        if (activity.locRequestTask!!.isCompleted) {
            task = initApp2()
        } else {
            Log.i(TAG, "Waiting for user permission from user...")
            task = activity.locRequestTask!!.continueWithTask { initApp2() }
        }
        return task
    }

    private fun initApp2(): Task<Void> {
        Log.d()
        val configuration = ConfigurationManager.getConfiguration()
        Log.d(TAG, "Configuration: $configuration")

        // Example: a cached configuration on the first call still leads to syncConfiguration. When
        // that finishes, gotConfigurationV2 calls initApp again, and initApp2 now skips this block
        // because firstTime is false.
        if (configuration == null || firstTime) {
            firstTime = false
            return syncConfiguration()
        }

        BaseApp.theme.updateGlobalStyles(activity)
        activity.updateUiFromConfigurationAnimated()

        return when (configuration.entityType) {

            EntityType.GROUP -> {
                Log.d(TAG, "ITS GROUP LOAD ENTITY")
                // The returned task completes once the entity loads; the sync started inside is
                // not chained into it.
                Entity.getEntityV2().onSuccess({
                    if (Registry.hasChoseMember) {
                        syncContentsAndOpenHomeScreen()
                    } else {
                        // With no member chosen, the last sync time is cleared before the member
                        // chooser opens.
                        Registry.lastSuccessfulSync = null
                        pickLanguage()
                        activity.openChooseGroupMemberB2B()
                    }
                    null
                }, UI_THREAD_EXECUTOR).makeVoid()
            }

            EntityType.GROUP_MEMBER, EntityType.ENTITY -> {
                Log.d(TAG, if (configuration.entityType === EntityType.GROUP_MEMBER) "ITS GROUP MEMBER" else "ITS ENTITY")
                loadEntitySyncContentsAndOpenHomeScreen()
            }

            else -> Task.forError(RuntimeException("${configuration.entityType} not a valid type."))
        }

    }

    private fun syncConfiguration(): Task<Void> {
        Log.d()
        // Translations are fetched only when none are loaded; otherwise an already-completed task
        // stands in.
        val task1 = if (Localization.isEmpty()) RouteCore.getCore().onlineAppTranslations else Task.forResult(null)
        val task2 = ConfigurationManager.tryFetchConfiguration()

        // onSuccessTask runs only if both fetches succeed; a failure in either passes the fault
        // through unchanged.
        return Task.whenAll(listOf(task1, task2)).onSuccessTask({
            activity.updateUiFromConfigurationAnimated()
            val configuration = ConfigurationManager.getConfiguration()!! // TODO: Repetido?
            gotConfigurationV2(configuration)
        }, UI_THREAD_EXECUTOR)
    }


    private fun loadEntitySyncContentsAndOpenHomeScreen(): Task<Void> {
        Log.d()
        Log.d(TAG, "Load entity")
        if (Localization.isEmpty()) {
            Log.d(TAG, "Requesting Localizations")
            // This translation request is started but not awaited before the entity branch.
            RouteCore.getCore().onlineAppTranslations
        }

        return if (Registry.hasChoseEntity) {
            syncContentsAndOpenHomeScreen()

        } else {
            Entity.getEntityV2().onSuccessTask {
                Log.d(TAG, "Set choose entity flag")
                Registry.hasChoseEntity = true

                // set Content Filter for the entity
                var contentLevels: ArrayList<Int>? = it.result.contentLevels
                // An empty list counts as no filter and leaves Registry.contentLevels unchanged; a
                // null list throws at the !!.
                if (contentLevels!!.isEmpty()) contentLevels = null
                if (contentLevels != null) {
                    Registry.contentLevels = contentLevels
                }

                syncContentsAndOpenHomeScreen()
            }
        }
    }

    private fun syncContentsAndOpenHomeScreen(): Task<Void> {
        pickLanguage()
        BaseApp.theme.updateGlobalStyles(activity)
        Log.d(TAG, "Sync the app")

        // A simple sync does not wait for the location-permission task; the full sync waits for it
        // if it is still pending.
        val task = when {
            isSimpleSync -> Sync.quickSyncB2B(activity.syncPercentage)
            else -> {
                val locRequestTaskCompleted = activity.locRequestTask!!.isCompleted
                Log.i(TAG, "locRequestTaskCompleted: $locRequestTaskCompleted")
                if (locRequestTaskCompleted) {
                    Sync.syncV2(downloadAll, activity.syncPercentage)
                } else {
                    activity.locRequestTask!!.continueWithTask {
                        Sync.syncV2(downloadAll, activity.syncPercentage)
                    }
                }
            }
        }

        // On success, the multimedia URL, the local-expert flag and the sync timestamp are stored
        // before the home screen opens.
        return task.onSuccess({
            Log.d(TAG, "Sync finished")
            val core = RouteCore.getCore()
            Registry.baseMultimediaUrl = core.anyBaseMultimediaUrl
            checkForInsiderTips()
            Registry.lastSuccessfulSync = Date()
            activity.openHomeScreen()
            null
        }, UI_THREAD_EXECUTOR).continueWith({ activity.handleTaskError(it) }, UI_THREAD_EXECUTOR).makeVoid()
    }

    private fun checkForInsiderTips() {
        Log.d(TAG, "Check for insider tips")
        // The flag is reset first so it reflects only the current routes. The loop stops at the
        // first LOCAL_EXPERT route.
        Registry.hasLocalExpert = false
        for (route in RouteCore.getCore().routes) {
            if (route.appSectionCode === Route.AppSectionCode.LOCAL_EXPERT) {
                Registry.hasLocalExpert = true
                break
            }
        }
    }

    private fun gotConfigurationV2(configuration: Configuration): Task<Void> {
        Log.d(TAG, "Got configuration typeID: " + configuration.entityType)
        return initApp()
    }

    private fun pickLanguage() {
        Log.d(TAG, "Setting the current language")
        SetupHelpers.chooseBestLanguageConfig()
    }

    companion object {
        internal const val TAG = "SplashSync"

        /**
         * The default argument is evaluated on each call. Example: syncOk false, offline true and
         * data present gives true; syncOk false and online gives false.
         */
        fun canSkipSync(isOffline: Boolean = !NetworkingUtils.isConnectedToANetwork()): Boolean {
            val syncOk = Registry.syncOk
            val hasData = hasOfflineDataToOpenHomeScreen()
            Log.i(TAG, "canSkipSync:  (syncOk $syncOk || isOffline $isOffline) && hasData $hasData ")
            return (syncOk || isOffline) && hasData
        }

        fun canSkipSyncSingle(): Single<Boolean> {
            // An unreachable server is passed in as offline.
            return NetworkUtils.serverAccessibleSingle().map { t -> canSkipSync(!t) }
        }

        fun hasOfflineDataToOpenHomeScreen(): Boolean {
            val config = ConfigurationManager.getConfiguration()
            // Opening offline needs both a stored configuration and an entity.
            return config != null && Entity.tryGetEntity() != null
        }
    }

}
