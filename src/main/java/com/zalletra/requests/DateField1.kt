/*
 * Turns a text field into a date-picker trigger. When it gains focus, it hides the soft keyboard,
 * hands focus to an ancestor view and opens a dialog; the picked Calendar is stored and shown as
 * text. Two fields can be linked as a start/end pair, and picking a start date later than the end
 * date clears the end field.
 */
package com.zalletra.requests

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.InputType
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import com.renleren.common.utils.Log
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

@SuppressLint("ViewConstructor")
class DateField1(context: Context, override val formField: FormField) : TextField1(context, formField, InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_DATE) {

   companion object {
      val TAG: String = DateField::class.java.simpleName!!

      /**
       * Day-month-year pattern evaluated in UTC, so the shown text does not shift with the device
       * time zone; it is created once and shared by every instance.
       */
      val dateFormat by lazy { SimpleDateFormat("dd-MM-yyyy", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") } }
   }

   private val disposables = CompositeDisposable()

   /**
    * Holds the picked date, or null before any pick and after clear(); linked fields read it for
    * the dialog and for the end-date check.
    */
   var calendar: Calendar? = null

   init {
      // Only focus gains pass, and throttleFirst drops further gains within one second, so focus
      // bouncing back does not reopen the dialog at once.
      val s = RxView.focusChanges(this@DateField1)
         .filter { it }
         .throttleFirst(1, TimeUnit.SECONDS)
         .doOnNext {
            // Hide the keyboard and move the focus away before opening the date picker
            (parent as? ViewGroup)?.isFocusableInTouchMode = true
            clearFocus()
            val imm = this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(windowToken, 0)
            (this.parent.parent as ViewGroup).apply { isFocusableInTouchMode = true }.requestFocus()

            dateDialog.show(startDateView?.calendar, calendar, formField.type == FormFieldType.ANY_DATE)
               .doOnNext {
                  calendar = it
                  setText(dateFormat.format(it.time))

                  endDateView?.let {
                     // Calendar.after returns false when the end field has no date, so only an
                     // existing earlier end date gets cleared.
                     if (calendar!!.after(it.calendar))
                        it.clear()
                  }
               }
               .subscribe(Functions.emptyConsumer(), Consumer<Throwable> { Log.w(TAG, "show: error", it) }, Action { Log.d(TAG, "show: completed") })!!
         }
         .subscribe(Functions.emptyConsumer(), Consumer<Throwable> { Log.w(TAG, "focus: error", it) }, Action { Log.d(TAG, "focus: completed") })!!
      s.bind()
   }

   val dateDialog by lazy { MyDatePickerDialog1(context as Activity) }

   var startDateView: DateField1? by WeakReferenceHolder()
   var endDateView: DateField1? by WeakReferenceHolder()

   fun Disposable.bind() = disposables.add(this)

   override fun onDetachedFromWindow() {
      super.onDetachedFromWindow()
      disposables.clear()
   }

   fun clear() {
      setText("")
      calendar = null
   }
}
