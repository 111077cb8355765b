/*
 * Shows a 24-hour time picker that starts at a parsed time or the current time, and emits the
 * picked time as text before completing.
 */
package com.zalletra.requests

import android.app.TimePickerDialog
import android.content.Context
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.util.Calendar
import java.util.GregorianCalendar

class MyTimePickerDialog(val context: Context) {
    fun show(initialTime: String?): Observable<String> {
        val subject: BehaviorSubject<String> = BehaviorSubject.create()
        // Minutes are zero-padded but hours are not, so 9 and 5 become "9:05".
        val onTimeSetListener = TimePickerDialog.OnTimeSetListener { _, h, m -> subject.onNext("$h:${m.toString().padStart(2, '0')}"); subject.onComplete() }

        // Only the first five trimmed characters are checked: "09:30 am" reads as 9:30, while
        // "9:30 am" gives "9:30 " and falls back to now.
        val initialCalendar = initialTime?.trim()?.takeUnless(String::isEmpty)?.run {
            take(5).takeIf { Regex("""\d?\d:\d\d""").matches(it) }?.split(':')?.map(String::toInt)?.let { it[0] to it[1] }
        } ?: GregorianCalendar.getInstance().let { it[Calendar.HOUR_OF_DAY] to it[Calendar.MINUTE] }

        val dialog = TimePickerDialog(context, onTimeSetListener, initialCalendar.first, initialCalendar.second, true)
        dialog.setTitle("")
        dialog.show()

        return subject
    }
}
