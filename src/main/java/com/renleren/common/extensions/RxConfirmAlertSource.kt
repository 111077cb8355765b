/*
 * Shows a confirmation dialog and emits a single Boolean: true when the positive button is
 * pressed, and false when the dialog is dismissed any other way. The confirmed flag is shared by
 * both listeners. The dismiss listener also fires after a positive click, so the flag stops it
 * from emitting a second value. Each subscription configures the same builder and shows a new
 * dialog.
 */
package com.renleren.common.extensions

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Build

import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

import kotlin.jvm.internal.Ref

// RX EXTENSIONS ---------------------------------------------------------------------------------

class RxConfirmAlertSource(val builder: AlertDialog.Builder,
                           val positiveText: String,
                           val negativeText: String) : SingleOnSubscribe<Boolean> {

    override fun subscribe(emitter: SingleEmitter<Boolean>) {
        // A mutable box that both listener lambdas capture.
        val confirmed = Ref.BooleanRef()
        confirmed.element = false

        builder.setPositiveButton(positiveText, DialogInterface.OnClickListener { _, _ ->
            confirmed.element = true
            emitter.onSuccess(true)
        })
        // With no listener, the negative button just dismisses the dialog, and the dismiss
        // listener then emits false.
        builder.setNegativeButton(negativeText, null)

        // AlertDialog.Builder.setOnDismissListener exists from API 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            builder.setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(dialogInterface: DialogInterface) {                    if (!confirmed.element) emitter.onSuccess(false)
                }
            })
        }

        builder.show()
    }
}
