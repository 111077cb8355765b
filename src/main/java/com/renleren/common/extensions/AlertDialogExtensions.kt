/*
 * Extensions that put a single-line text field into an AlertDialog builder and expose the entered
 * text as a Maybe, plus confirmation dialogs exposed as Single<Boolean>. The OK button listener
 * pushes the text into a BehaviorSubject and completes it, while the cancel button and back-press
 * only complete it. The numeric variant builds the dialog, wires the keyboard's done or enter key
 * to that same OK button, and hands everything to AlertDialogWrapper so the caller shows it later.
 */
package com.renleren.common.extensions

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.view.Gravity
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject

fun AlertDialog.Builder.setupWithEditText(
  initialValue: String = "",
  ok: String,
  cancel: String
): Pair<Maybe<String>, EditText> {
    val input = EditText(context)
    input.setGravity(Gravity.CENTER)
    input.setText(initialValue)
    setView(input)

    // A BehaviorSubject keeps the last value, so a subscriber that arrives after OK is pressed
    // still receives the text.
    val observable = BehaviorSubject.create<String>()

    val listener = DialogInterface.OnClickListener { dialog, _ ->
        val text = input.text.toString()
        observable.onNext(text)
        observable.onComplete()
        dialog.dismiss()
    }

    setPositiveButton(ok, listener)

    setNegativeButton(cancel) { _, _ ->
        observable.onComplete()
    }

    setOnCancelListener {
        observable.onComplete()
    }

    // firstElement yields the typed text after OK, or completes empty after cancel or back-press.
    return Pair(observable.firstElement(), input)
}

fun AlertDialog.Builder.setupWithNumericEditText(
  initialValue: String = "",
  ok: String,
  cancel: String
): AlertDialogWrapper {
    val (maybe, text) = setupWithEditText(initialValue, ok, cancel)

    // saves the ref so it can be accessed inside the setOnEditorAction
    val alertDialog = this.create()

    text.apply {
        imeOptions = EditorInfo.IME_ACTION_DONE // Specify the action so that it shows "DONE", if a button.
        inputType = 19 // a numeric pad
        setOnEditorActionListener { _, actionId, event ->
            // if the keyboard button or Numpad ENTER button
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH ||
              (event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER)
            ) {
                // Clicking the positive button runs the same listener as a tap on OK, which emits
                // the text, completes the Maybe and dismisses the dialog.
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).callOnClick()
                true
            } else false
        }
    }

    return AlertDialogWrapper(alertDialog, text, maybe)
}

fun android.app.AlertDialog.Builder.confirmationToSingle(positiveText: String, negativeText: String): Single<Boolean> =
  Single.create(RxConfirmAlertSource(this, positiveText, negativeText))

fun confirmDialog(context: Context, title: String, message: String, positiveButton: String, negativeButton: String): Single<Boolean> {
    return Single.create<Boolean> { emitter ->
        AlertDialog.Builder(context)
          .setTitle(title)
          .setMessage(message)
          .setPositiveButton(positiveButton) { _, _ ->
              emitter.onSuccess(true)
          }
          .setNegativeButton(negativeButton) { dialog, _ -> dialog.cancel() }
          .setCancelable(true)
          .setOnCancelListener { emitter.onSuccess(false) }
          .show()
    }
}
