/*
 * Turns a text field into a date picker that never takes typed input. When the field gains focus
 * (at most once per second), it hides the keyboard, moves focus to the grandparent view and shows
 * the dialog with the linked start field's calendar (or the current time), this field's calendar
 * and whether the type is ANY_DATE. A picked date is stored in calendar, shown as day-month-year,
 * and clears a linked end field that falls before it. These side effects run only while observable
 * is subscribed.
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
import io.reactivex.functions.Action
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

@SuppressLint("ViewConstructor")
class DateField constructor(context: Context, override val formField: FormField) :
        TextField(context, formField, InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_DATE) {


    /**
     * Built lazily on first focus; the cast needs the context to be an Activity.
     */
    internal val dateDialog by lazy { MyDatePickerDialog(context as Activity) }
    /**
     * Null until a date is picked or after clear(); linked start and end fields read it.
     */
    var calendar: Calendar? = null
    var startDateView: DateField? by WeakReferenceHolder()
    var endDateView: DateField? by WeakReferenceHolder()

    /**
     * Resets the calendar as well as the text, so linked fields treat this date as unset.
     */
    fun clear() = setText("").also { calendar = null }

    private fun onFocusOpenPicker(): Observable<Boolean> {
        // throttleFirst drops repeated focus gains within one second, so one tap opens one dialog.
        var obs: Observable<Boolean> = focusChanges
                .filter { it }
                .throttleFirst(1, TimeUnit.SECONDS)
                .doOnNext {
                    // hide the keyboard and move the focus away before showing the picker
                    (this@DateField.parent as? ViewGroup)?.isFocusableInTouchMode = true
                    this@DateField.clearFocus()
                    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(this@DateField.windowToken, 0)
                    (this@DateField.parent.parent as ViewGroup).apply {
                        // Giving focus to the grandparent leaves this field unfocused, so a later
                        // tap raises a new focus event.
                        this.isFocusableInTouchMode = true
                        this.requestFocus()
                    }

                    dateDialog.show(
                            startDateView?.calendar ?: GregorianCalendar.getInstance(),
                            calendar, formField.type == FormFieldType.ANY_DATE).doOnNext { calendar ->
                        this.calendar = calendar
                        // For example, 5 March 2021 becomes "05-03-2021".
                        this.setText(dateFormat.format(calendar.time))
                        // Calendar.after returns false for a null argument, so an empty end field
                        // is kept; a start of 10-05-2020 clears an end of 01-05-2020.
                        endDateView?.apply { if (this@DateField.calendar!!.after(this.calendar)) clear() }
                    }
                            .subscribe(Functions.emptyConsumer(),
                                    Consumer { Log.w(TAG, "show: error", it) },
                                    Action { Log.d(TAG, "show: completed") })
                }

        // The logging operators are added only when console logging is on.
        if (Log.isConsoleLogging()) {
            obs = obs.doOnEach {
                when {
                    it.isOnNext -> Log.v("DateField", "onFocus [Next: ${it.value}]")
                    it.isOnError -> Log.v("DateField", "onFocus [Error: ${it.error}]")
                    it.isOnComplete -> Log.v("DateField", "onFocus [Completed]")
                    else -> TODO()
                }
            }
                    .doOnDispose { Log.v("DateField", "onFocus [Disposed]") }
                    .doOnSubscribe { Log.v("DateField", "onFocus [Subscribe]") }
        }

        return obs
    }

    override val observable: Observable<TextField>
        get() {
            // ignoreElements drops every focus value, so only the picker side effects run while this
            // stream is subscribed together with the text stream.
            return Observable.merge(
                    onFocusOpenPicker().ignoreElements().toObservable<TextField>(),
                    super.observable)
        }

    companion object {
        val TAG: String = DateField::class.java.simpleName
        val dateFormat by lazy {
            // Formats in UTC whatever the device zone is.
            SimpleDateFormat("dd-MM-yyyy", Locale.US).apply { this.timeZone = TimeZone.getTimeZone("UTC") }
        }
    }
}
