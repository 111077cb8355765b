/*
 * Shows the platform date picker and returns the choice as a one-shot Observable of a UTC
 * calendar. show creates a BehaviorSubject and opens the dialog at the initial date or today. The
 * listener emits the picked day, then completes the subject.
 */
package com.zalletra.requests

import android.app.DatePickerDialog
import android.content.Context
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TimeZone

class MyDatePickerDialog(val context: Context) {
    fun show(minDate: Calendar?, initialDate: Calendar?, anyDate: Boolean = false): Observable<Calendar> {
        val subject: BehaviorSubject<Calendar> = BehaviorSubject.create()
        val onDateSetListener = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
            subject.onNext(GregorianCalendar(year, month, dayOfMonth).apply { timeZone = utc })
            subject.onComplete()
        }
        val realInitialDate = initialDate ?: GregorianCalendar.getInstance()

        val dialog =
            DatePickerDialog(context, onDateSetListener, realInitialDate.get(Calendar.YEAR), realInitialDate.get(Calendar.MONTH), realInitialDate.get(Calendar.DAY_OF_MONTH))
        // Earlier days are blocked only when anyDate is false and a minDate is given; otherwise
        // any date can be chosen.
        if (!anyDate && minDate != null) dialog.datePicker.minDate = minDate.timeInMillis
        dialog.setTitle("")
        dialog.show()

        return subject
    }

    companion object {
        internal val utc = TimeZone.getTimeZone("UTC")
    }
}
