/*
 * Holds a built dialog together with its text field and result Maybe, and shows the dialog with
 * the soft keyboard raised.
 */
package com.renleren.common.extensions

import android.content.Context
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import io.reactivex.Maybe

// *******************
// Alert Dialog stuff
// *******************

data class AlertDialogWrapper(
  var alertDialog: AlertDialog,
  var editText: EditText,
  var subject: Maybe<String>
) {
    fun show() {
        alertDialog.show()
        val handler = Handler()
        // The keyboard request is posted 100 ms later on the current thread's looper, so it runs
        // after show() has returned.
        handler.postDelayed({
            editText.apply {
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
            }
        }, 100)
    }
}
