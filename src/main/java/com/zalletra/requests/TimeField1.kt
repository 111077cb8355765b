/*
 * Opens a time-picker dialog whenever this TextField1 gains focus, using a focus listener instead
 * of a stream. The keyboard is hidden, and the chosen time replaces the field's text.
 */
package com.zalletra.requests

import android.app.Activity
import android.content.Context
import android.text.InputType
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import java.util.Calendar

/**
 * An [EditText] Form Field where the available input is a popup for the user to select a time.
 */
class TimeField1(context: Context, override val formField: FormField) : TextField1(context, formField, InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_TIME) {
    init {
        // The listener uses timeDialog, which is declared below. This is safe because the listener
        // only fires after construction, and the lazy delegate builds the dialog, which needs an
        // Activity context, on first focus.
        onFocusChangeListener = OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                clearFocus()
                (parent as? ViewGroup)?.isFocusableInTouchMode = true
                clearFocus()
                (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(windowToken, 0)
                // Opens the dialog with no starting value and writes each emitted time into the
                // text.
                timeDialog.show(null).subscribe { setText(it) }
            }
        }
    }

    var calendar: Calendar? = null

    internal val timeDialog: MyTimePickerDialog1 by lazy { MyTimePickerDialog1(context as Activity) }
}
