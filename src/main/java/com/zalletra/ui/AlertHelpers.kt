/*
 * Wraps AlertDialog confirmation and OK prompts as a Bolts Task, an RxJava Single, or a bare
 * builder that the caller shows. Button labels come from Localization, and default labels are
 * looked up again at each call.
 */
package com.zalletra.ui

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import bolts.Task
import bolts.TaskCompletionSource
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import pt.beware.common.Localization

@Suppress("unused")
object AlertHelpers {

    /**
     * The task completes with null on the positive button. It is cancelled by the negative button
     * or by a back or outside-tap cancel. A dismissal from anywhere else leaves it pending.
     */
    fun confirmTask(
        context: Context,
        title: String,
        message: String? = null,
        positiveText: String = Localization.t("Label_wdaa_yes")
    ): Task<Void> {
        val completion = TaskCompletionSource<Void>()
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveText) { _, _ -> completion.setResult(null) }
            .setNegativeButton(Localization.t("Label_wdaa_cancel")) { _, _ -> completion.setCancelled() }
            .setOnCancelListener { completion.setCancelled() }
            .setCancelable(true)
            .show()
        return completion.task
    }

    /**
     * Each subscription builds and shows a new dialog, and subscribeOn makes that happen on the
     * main thread. The positive button gives true, while the negative button and cancelling both
     * give false.
     */
    fun confirm(
        context: Context,
        title: String? = "Confirm?",
        message: String? = null,
        positiveText: String = Localization.t("Label_wdaa_yes"),
        negativeText: String? = Localization.t("Label_wdaa_cancel"),
        cancelable: Boolean = true
    ): Single<Boolean> = Single.create<Boolean> { emitter ->
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveText) { _: DialogInterface, _: Int -> emitter.onSuccess(true) }
            .setNegativeButton(negativeText) { _: DialogInterface, _: Int -> emitter.onSuccess(false) }
            .setOnCancelListener { emitter.onSuccess(false) }
            .setCancelable(cancelable)
            .show()
    }.subscribeOn(AndroidSchedulers.mainThread())


    fun buildOk(
        context: Context,
        title: String? = null,
        message: String? = null,
        runnable: (() -> Unit)? = null
    ): AlertDialog.Builder =
        AlertDialog.Builder(context).apply {
            setTitle(title)
            setMessage(message)
            setCancelable(true)
            // The dismiss listener fires however the dialog closes, including through the OK
            // button, whose null listener just dismisses.
            runnable?.let { setOnDismissListener { runnable.invoke() } }
            setPositiveButton(Localization.tf("ok"), null)
        }

}
