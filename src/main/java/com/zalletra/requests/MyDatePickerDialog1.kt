/*
 * Runs the same date-picking flow as MyDatePickerDialog, returning the chosen day as a UTC
 * calendar through an Observable that completes after one value.
 */
package com.zalletra.requests

import android.app.DatePickerDialog
import android.content.Context
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TimeZone

class MyDatePickerDialog1(val context: Context) {
    fun show(minDate: Calendar?, initialDate: Calendar?, anyDate: Boolean = false): Observable<Calendar> {
        val subject: BehaviorSubject<Calendar> = BehaviorSubject.create()
        val onDateSetListener = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
            subject.onNext(GregorianCalendar(year, month, dayOfMonth).apply { timeZone = utc })
            subject.onComplete()
        }
        val realInitialDate = initialDate ?: GregorianCalendar.getInstance()

        val dialog = DatePickerDialog(
            context,
            onDateSetListener,
            realInitialDate[Calendar.YEAR],
            realInitialDate[Calendar.MONTH],
            realInitialDate[Calendar.DAY_OF_MONTH]
        )
        // Unless anyDate is set, the earliest selectable day is minDate, or the initial date when
        // minDate is null. For example, an initialDate of 10 March with no minDate blocks 9 March.
        if (!anyDate) dialog.datePicker.minDate = minDate?.timeInMillis ?: realInitialDate.timeInMillis
        dialog.setTitle("")
        dialog.show()

        return subject
    }

    companion object {
        internal val utc = TimeZone.getTimeZone("UTC")
    }
}
