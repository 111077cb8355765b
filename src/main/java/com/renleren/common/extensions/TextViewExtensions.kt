/*
 * Extension helpers for Android text widgets: asking for the soft keyboard on an EditText, turning
 * an EditText into a numeric entry field that reports its finish action, and enabling uniform text
 * auto-sizing. The three setupNumericEditText overloads share one body and differ only in callback
 * type. Each sets the done IME action and the input type, then installs an editor-action listener
 * that runs the callback on the search action, the done action or an Enter key-down. autoTextSize
 * works only on views that implement AutoSizeableTextView.
 */
package com.renleren.common.extensions

import android.content.Context
import android.content.DialogInterface
import android.support.v4.widget.AutoSizeableTextView
import android.support.v4.widget.TextViewCompat
import android.text.InputType
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

/**
 * SHOW_IMPLICIT makes this a soft request that the system may ignore, for example when the field
 * does not hold focus.
 */
inline fun EditText.showKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

inline fun EditText.setupNumericEditText(onDone: DialogInterface.OnClickListener? = null) {
    imeOptions = EditorInfo.IME_ACTION_DONE

    inputType = InputType.TYPE_CLASS_PHONE or 0x10

    // Returning true consumes the action so the default IME handling is skipped; Enter is matched
    // only on ACTION_DOWN, so one key press fires the callback once rather than on both down and
    // up.
    setOnEditorActionListener { _, actionId, event ->
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
            || (event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER)
        ) {
            // No dialog exists here, so the listener gets a null dialog and 0 as the button and
            // must not rely on either.
            onDone?.onClick(null, 0)
            true
        } else {
            false
        }
    }
}

inline fun EditText.setupNumericEditText(onDone: View.OnClickListener? = null) {
    imeOptions = EditorInfo.IME_ACTION_DONE

    inputType = InputType.TYPE_CLASS_PHONE or 0x10

    setOnEditorActionListener { _, actionId, event ->
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
            || (event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER)
        ) {
            // The EditText itself is passed as the clicked view.
            onDone?.onClick(this)
            true
        } else {
            false
        }
    }
}

/**
 * crossinline is required because onDone is called from inside the listener lambda, where a
 * non-local return is not allowed.
 */
inline fun EditText.setupNumericEditText(crossinline onDone: () -> Unit) {
    imeOptions = EditorInfo.IME_ACTION_DONE

    inputType = InputType.TYPE_CLASS_PHONE or 0x10

    setOnEditorActionListener { _, actionId, event ->
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
            || (event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER)
        ) {
            onDone()
            true
        } else false
    }
}

fun TextView.autoTextSize(max: Int, min: Int) {
    // check throws IllegalStateException with this message when the view lacks auto-size support.
    check(this is AutoSizeableTextView) { "TextView is not AutoSizeableTextView. Try using AppCompatTextView instead." }

    // Takes min before max with a step of 1 sp, so autoTextSize(20, 12) lets the text size range
    // over 12, 13, … 20 sp.
    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            this,
            min,
            max,
            1,
            TypedValue.COMPLEX_UNIT_SP)
}
