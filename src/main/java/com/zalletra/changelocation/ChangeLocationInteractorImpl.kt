/*
 * Resets the app so a new member can be chosen. It first checks that the server is reachable and
 * alerts the user on failure. When the configuration allows a member change, it can ask for
 * confirmation, then wipes saved selections, database tables and configuration and restarts at the
 * splash screen. The steps are chained as Bolts tasks, so a fault or cancellation at any stage
 * skips the later steps, and the chain ends in TaskUtils.logTaskError.
 */
package com.zalletra.changelocation

import android.content.Context
import android.content.Intent
import android.support.v7.app.AlertDialog
import bolts.Task
import com.renleren.common.utils.Log
import com.renleren.common.utils.NetworkingUtils
import com.renleren.common.utils.TaskUtils
import com.zalletra.app.BaseApp
import com.zalletra.app.SplashScreen
import com.zalletra.common.ImageCache
import com.zalletra.common.Registry
import com.zalletra.concierge.utils.Utils
import com.zalletra.services.AppDatabaseHelper
import com.zalletra.services.ConfigurationManager
import com.zalletra.services.Entity
import com.zalletra.ui.AlertHelpers
import com.zalletra.util.NetworkUtils
import com.j256.ormlite.misc.TransactionManager
import com.j256.ormlite.support.ConnectionSource
import java.io.IOException
import pt.beware.RouteCore.Sync.MySightApi2
import pt.beware.common.Localization.tf
import pt.beware.common.Localization.ttf

class ChangeLocationInteractorImpl : ChangeLocationInteractor {

    override fun isServiceUp(context: Context): Boolean = Utils.isServiceAvailable().result

    override fun changeLocation(context: Context, askForConfirmation: Boolean) {
        // onSuccessTask runs change only if the reachability check succeeded; a rethrown error
        // skips it and reaches the final logging continuation.
        changeLocationCheckServerAccessibleWithUserAlerts(context).onSuccessTask {
            change(context, askForConfirmation)
        }.continueWith(TaskUtils::logTaskError)
    }

    private fun change(context: Context, askForConfirmation: Boolean): Task<Void> {
        // A missing configuration fails the non-null assertion and faults the chain; when
        // canChangeMember is false, a completed task is returned and nothing is reset.
        val configuration = ConfigurationManager.getConfiguration()!!
        if (configuration.canChangeMember()) {
            return changeMember(context, askForConfirmation)
        }
        return Task.forResult(null)
    }

    private fun changeMember(context: Context, askForConfirmation: Boolean): Task<Void> {
        // Without confirmation, an already completed task is used, so the continuation below runs
        // at once.
        val maybeHasConfirmedTask = if (askForConfirmation) {
            val entity = Entity.getEntity()!!
            AlertHelpers.confirmTask(
                    context,
                    // title
                    ttf(entity.memberChangeLabel, "Label_wdaa_home_change_member"),
                    // message
                    ttf(entity.memberChangeConfirmationLabel, "Label_wdaa_popup_switch_group_member"),
                    // positive button label
                    ttf("Label_wdaa_settings_change", "Label_wdaa_yes"))

        } else {
            Task.forResult<Void>(null)
        }

        // onSuccess skips performChange when the confirmation task faulted or was cancelled;
        // returning null completes the resulting Task<Void>.
        return maybeHasConfirmedTask.onSuccess { task ->
            if (task.isCompleted) {
                performChange(context)
            }
            null
        }
    }

    private fun performChange(context: Context) {
        ImageCache.init(context.applicationContext)

        Registry.clean(
                "skip",
                "has_choose_location",
                "has_choose_entity",
                "selected_category",
                "selected_category_events",
                "current_selected_location",
                "area_id",
                "selected_location_menu_pos",
                "has_chose_member",
                "is_partner",
                "mobile_app_id",
                "room_number",
                "timezone_name")

        // deleteData only schedules the table wipe on a background thread, so the steps below
        // continue without waiting for it.
        deleteData()
        ConfigurationManager.clear()

        // Keeps originalAppId when it is set; otherwise all image files are deleted and the id 998
        // is used.
        val appId = if (Registry.originalAppId != null) {
            Registry.originalAppId!!
        } else {
            BaseApp.deleteAllImageFiles()
            998
        }

        Log.d(TAG, "App id to set: $appId")

        Registry.appId = appId
        Registry.mobileAppId = appId
        val api = MySightApi2.Get()
        api.appId = appId

        // CLEAR_TASK with NEW_TASK finishes the activities of the existing task and makes
        // SplashScreen the root of a new one; NEW_TASK also allows starting it from a non-activity
        // context.
        val intent = Intent(context, SplashScreen::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        context.startActivity(intent)
    }

    private fun deleteData() {
        Task.callInBackground {
            val appDatabaseHelper = AppDatabaseHelper.getHelper()
            val connectionSource: ConnectionSource = appDatabaseHelper.connectionSource
            // Clearing inside one transaction means all tables are cleared together, or the
            // changes roll back on an exception.
            TransactionManager.callInTransaction(connectionSource) {
                AppDatabaseHelper.clearAllTables(connectionSource)
            }
        }
    }

    companion object {

        const val TAG = "ChangeLocationInteractorImpl"

        fun changeLocationCheckServerAccessibleWithUserAlerts(context: Context): Task<Void?> {
            // The continuation runs on the UI thread so the alert can be shown; rethrowing
            // afterwards keeps the returned task faulted, so callers' success steps are skipped.
            return NetworkUtils.serverAccessible().continueWith({
                if (it.isFaulted) {
                    val error = it.error
                    changeLocationBuildAlertForError(context, error).show()
                    throw error
                }
                it.result
            }, Task.UI_THREAD_EXECUTOR)
        }

        internal fun changeLocationBuildAlertForError(context: Context, error: Exception): AlertDialog.Builder {
            // ServerUnavailableException gets the service-unavailable dialog,
            // NotConnectedException and any IOException get the no-internet dialog, and any other
            // exception gets an OK dialog with its localized message.
            return when (error) {
                is NetworkingUtils.ServerUnavailableException -> NetworkUtils.buildServiceNotAvailable(context)
                is NetworkingUtils.NotConnectedException, is IOException -> changeLocationBuildNoInternetDialog(context)
                else -> AlertHelpers.buildOk(context, "An Error Occurred :(", error.localizedMessage)
            }
        }

        private fun changeLocationBuildNoInternetDialog(context: Context): AlertDialog.Builder {
            return AlertHelpers.buildOk(
                    context,
                    tf("Label_wdaa_no_internet"),
                    "No connection available, at the moment is not possible to change member, please try again later."
            )
        }
    }
}
