/*
 * Shows a 24-hour TimePickerDialog set to the given Calendar's time, or to the current time when
 * it is null. It returns a BehaviorSubject that emits the picked time as text and then completes.
 * If the dialog closes without a time being set, nothing is emitted.
 */
package com.zalletra.requests

import android.app.TimePickerDialog
import android.content.Context
import android.widget.TimePicker
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.util.Calendar
import java.util.Calendar.HOUR_OF_DAY
import java.util.Calendar.MINUTE
import java.util.GregorianCalendar

class MyTimePickerDialog1(val context: Context) {

    fun show(initialDate: Calendar?): Observable<String> {
        // A BehaviorSubject keeps the value, so a late subscriber still gets the picked time.
        val b = BehaviorSubject.create<String>()
        val eh = object : TimePickerDialog.OnTimeSetListener {
            override fun onTimeSet(view: TimePicker, hour: Int, minute: Int) {
                // Hour as is, minutes zero-padded to two digits
                b.onNext("$hour:${minute.toString().padStart(2, '0')}")
                b.onComplete()
            }
        }

        val (h, m) = (initialDate ?: GregorianCalendar.getInstance()).let { it[HOUR_OF_DAY] to it[MINUTE] }
        TimePickerDialog(context, eh, h, m, true).apply { this.setTitle("") }.show()

        return b
    }
}
