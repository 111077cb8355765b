/*
 * Checks whether the back-end API host answers a HEAD request with a status below 400, failing
 * fast when Utils reports no internet access. The check is offered as a Bolts Task, an RxJava
 * Completable and a Single<Boolean>. The Task form drives checkServerAccessibleWithUserAlerts. On
 * failure it waits for offline translations, may set a temporary language, then shows a
 * non-cancelable alert chosen by exception type. Try again re-runs the whole check and pipes its
 * outcome into the same completion source, so repeated failures keep showing alerts until a check
 * passes or the user presses Cancel.
 */
package com.zalletra.util

import android.content.Context
import android.support.v7.app.AlertDialog
import bolts.Task
import bolts.TaskCompletionSource
import com.renleren.common.utils.LocalizationUtils
import com.renleren.common.utils.Log
import com.renleren.common.utils.NetworkingUtils
import com.renleren.common.utils.TaskUtils
import com.zalletra.app.SetupHelpers
import com.zalletra.ui.AlertHelpers
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import pt.beware.RouteCore.RouteCore
import pt.beware.RouteCore.Sync.MySightApi2
import pt.beware.common.Localization

object NetworkUtils {

    /**
     * Tries to access the back-end server and displays a warning dialog with a friendly message if it's not accessible.
     */
    @JvmStatic @JvmOverloads
    fun checkServerAccessibleWithUserAlerts(context: Context, important: Boolean = false): Task<Void> =
            serverAccessible()
                    .continueWithTask { task ->
                        task.error?.let { exception ->
                            RouteCore.getCore().offlineTranslationsIfNeeded
                                    .onSuccessTask({
                                        // A temporary language code is set only when no language
                                        // is current, so the alert text can be localized.
                                        // SetupHelpers picks it from the languages that define the
                                        // no-internet label, and a null pick leaves the language
                                        // unset.
                                        if (Localization.getCurrentLanguage() == null)
                                            SetupHelpers.pickLangPreferEn(LocalizationUtils.Lang.makeLangs(Localization.languagesForKey("Label_wdaa_no_internet")))
                                                    ?.let { Localization.setTemporaryLanguageCode(it.code) }
                                        // Runs on the UI thread executor because it builds and
                                        // shows a dialog. Its Task becomes the result of the whole
                                        // chain.
                                        displayAlert(exception, context, important)
                                    }, Task.UI_THREAD_EXECUTOR)

                        } ?: Task.forResult<Void>(null)
                    }

    /**
     * The returned Task stays pending until a button is pressed. Cancel cancels it, and Try again
     * copies the outcome of a fresh checkServerAccessibleWithUserAlerts into it.
     */
    private fun displayAlert(error: Exception, context: Context, important: Boolean): Task<Void> {
        val cts = TaskCompletionSource<Void>()
        val b = buildAlertForError(context, error)
        // A null label removes any neutral button the builder set, leaving only Try again and
        // Cancel.
        b.setNeutralButton(null, null)
        // Non-cancelable, because a back press or outside tap would close the dialog without
        // settling cts and leave the returned Task pending forever.
        b.setCancelable(false)
        b.setPositiveButton(Localization.tf("Label_wdaa_game_try_again"), {
            di, i ->
            di.dismiss()
            // If the retried check fails again, a new alert appears, and that alert's eventual
            // result flows through to this cts.
            TaskUtils.feedTaskToSource(checkServerAccessibleWithUserAlerts(context, important), cts)
        })
        b.setNegativeButton(Localization.tf("Label_wdaa_cancel"), {
            di, i ->
            di.dismiss()
            cts.setCancelled()
        })
        b.show()
        return cts.task
    }


    /**
     * ServerUnavailableException maps to the service-unavailable text. NotConnectedException or
     * any other IOException maps to the localized no-internet message. Anything else gets a
     * generic dialog showing the exception's message.
     */
    private fun buildAlertForError(context: Context, error: Exception): AlertDialog.Builder = when (error) {
        //TODO: remover (if !debug) ou tornar string estática
        is NetworkingUtils.ServerUnavailableException -> buildServiceNotAvailable(context)

        else -> when {
            error is NetworkingUtils.NotConnectedException -> buildNoInternetDialog(context)
            // Connection failures raised while reading responseCode in serverAccessible surface
            // here as IOException.
            error is IOException -> buildNoInternetDialog(context)
            else -> AlertHelpers.buildOk(context, "An Error Occurred :(", error.localizedMessage)
        }
    }

    /**
     * No Internet connection alert
     */
    private fun buildNoInternetDialog(context: Context) = AlertHelpers.buildOk(context,
            message = Localization.tf("Label_wdaa_no_internet"))

    fun buildServiceNotAvailable(context: Context) = AlertHelpers.buildOk(context, "ZalleTra is not available", "At the moment ZalleTra is not available, please try again later.")

    /**
     * Runs on the Bolts background pool. Reading responseCode sends the request, and any status of
     * 400 or more fails the Task with ServerUnavailableException carrying the code (for example,
     * 503 gives the message "503"). Lower statuses complete with null.
     */
    @JvmStatic fun serverAccessible(): Task<Void> = Task.callInBackground<Void> {
        when {
            (!com.zalletra.concierge.utils.Utils.hasInternetAccess()) -> throw NetworkingUtils.NotConnectedException()

            else -> {
                val apiServer = MySightApi2.Get().server
                val urlObj = URL(apiServer.host)
                val urlConn = urlObj.openConnection() as HttpURLConnection
                // HEAD asks only for headers, so the check downloads no body.
                urlConn.requestMethod = "HEAD"
                Log.d("AVAILABLE", "CODE: " + urlConn.responseCode)
                when {
                    (urlConn.responseCode >= 400) -> throw NetworkingUtils.ServerUnavailableException("" + urlConn.responseCode)
                }
                null
            }
        }
    }


    /**
     * Same check as serverAccessible, subscribed on the io scheduler.
     */
    fun serverAccessibleCompletable(): Completable = Completable.fromCallable {
        when {
            (!com.zalletra.concierge.utils.Utils.hasInternetAccess()) -> throw NetworkingUtils.NotConnectedException()
            else -> {
                val apiServer = MySightApi2.Get().server
                val urlObj = URL(apiServer.host)
                val urlConn = urlObj.openConnection() as HttpURLConnection
                urlConn.requestMethod = "HEAD"
                Log.d("AVAILABLE", "CODE: " + urlConn.responseCode)
                when {
                    (urlConn.responseCode >= 400) -> throw NetworkingUtils.ServerUnavailableException("" + urlConn.responseCode)
                }
                // Returned only so fromCallable has a value; Completable discards it.
                urlConn
            }
        }
    }.subscribeOn(Schedulers.io())

    /**
     * No internet is reported as false rather than as an error, and a status below 400 emits true
     * (for example, 404 gives false). Exceptions from URL or the connection still reach onError.
     */
    fun serverAccessibleSingle(): Single<Boolean> = Single.fromCallable<Boolean> {
        when {
            (!com.zalletra.concierge.utils.Utils.hasInternetAccess()) -> false

            else -> {
                val apiServer = MySightApi2.Get().server
                val urlObj = URL(apiServer.host)
                val urlConn = urlObj.openConnection() as HttpURLConnection
                urlConn.requestMethod = "HEAD"
                Log.d("AVAILABLE", "CODE: " + urlConn.responseCode)
                (urlConn.responseCode < 400)
            }
        }
    }.subscribeOn(Schedulers.io())
}
