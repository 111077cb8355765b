/*
 * Shows a time-picker dialog in place of the keyboard whenever this TextField gains focus. The
 * dialog stream is built from focus changes and only runs while the field's observable is
 * subscribed. Picked times are written back into the text, and the merge drops them, so
 * subscribers see only the parent's items plus any error or completion from the dialog stream.
 * Logging hooks wrap the dialog stream when console logging is on.
 */
package com.zalletra.requests

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.InputType
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import com.renleren.common.utils.Log
import io.reactivex.Observable
import java.util.Calendar

/**
 * An [EditText] Form Field where the available input is a popup for the user to select a time.
 */
@SuppressLint("ViewConstructor")
class TimeField(context: Context, override val formField: FormField) : TextField(context, formField, InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_TIME) {
    var calendar: Calendar? = null

    /**
     * The popup dialog.
     */
    internal val timeDialog: MyTimePickerDialog by lazy { MyTimePickerDialog(context as Activity) }

    private fun focusOpensPopupObservable(): Observable<String> {
        // Only focus gains pass the filter. Each gain starts a new dialog stream through flatMap,
        // and its picked times join this stream.
        var observable = focusChanges.filter { it }.flatMap {
            clearFocus()
            (parent as? ViewGroup)?.isFocusableInTouchMode = true
            // Clears focus again, now that the parent can take focus in touch mode.
            clearFocus()
            val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Hides the soft keyboard so that input comes only from the dialog.
            inputManager.hideSoftInputFromWindow(windowToken, 0)
            // timeDialog is created on first use here and needs the context to be an Activity. The
            // dialog opens with the current text, and each chosen value replaces it.
            timeDialog.show(text.toString()).doOnNext { setText(it) }
        }
        // Logs the stream's events when console logging is enabled
        if (Log.isConsoleLogging()) {
            // Reassigned so that the logging operators wrap the stream only when logging is
            // enabled; otherwise the stream is returned unchanged.
            observable = observable
                    .doOnEach {
                        when {
                            it.isOnNext -> Log.v("TimeField", "onFocus [Next: ${it.value}]")
                            it.isOnError -> Log.v("TimeField", "onFocus [Error: ${it.error}]")
                            it.isOnComplete -> Log.v("TimeField", "onFocus [Completed]")
                            else -> TODO()
                        }
                    }
                    .doOnDispose { Log.v("TimeField", "onFocus [Disposed]") }
                    .doOnSubscribe { Log.v("TimeField", "onFocus [Subscribe]") }
        }
        return observable
    }

    /**
     * Merges the focus popup stream, whose items are dropped, with the parent's observable.
     */
    override val observable: Observable<TextField> get() = Observable.merge(
            focusOpensPopupObservable().ignoreElements().toObservable<TextField>(),
            super.observable
    )
}
