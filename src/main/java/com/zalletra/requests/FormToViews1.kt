/*
 * Builds a scrollable Android form from a Form: one horizontal row per field, holding an optional
 * label and an input view chosen by field type, stacked in a vertical layout and followed by a
 * submit button that shares its spot with a progress spinner. The rows in viewsAndFields are
 * created by a property initializer before init runs. Init then links the date fields, adds the
 * rows, adds the submit frame and wires submitObservable. A submit click validates every field and
 * emits the field list only when all pass. Setting showsLoading feeds a BehaviorSubject that swaps
 * the button and spinner until the activity is destroyed.
 */
package com.zalletra.requests

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.renleren.common.extensions.BehaviorSubjectDelegate
import com.renleren.common.extensions.setGone
import com.renleren.common.extensions.setInvisible
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView
import com.zalletra.app.BaseApp
import com.jakewharton.rxbinding2.internal.VoidToUnit
import com.jakewharton.rxbinding2.view.RxView
import com.trello.rxlifecycle2.LifecycleProvider
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

import io.reactivex.Observable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.subjects.BehaviorSubject

import kotlin.math.roundToInt

import pt.beware.common.Localization

class FormToViews1(val activity: Activity, internal val lifecycleProvider: LifecycleProvider<ActivityEvent>, val form: Form): FormToViewsInterface {
    companion object {
        val TAG = FormToViews1::class.java.simpleName!!
    }

    /**
     * The scroll container returned to callers; init adds the layout to it at full width and
     * wrapped height.
     */
    override val rootView = ObservableScrollView(activity)

    val layout: LinearLayout by lazy { LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        // 16 dp converted to pixels; for example, a density of 2.0 gives 32 px padding on each
        // side.
        val pad = (16 * ImageUtils.getDensity()).roundToInt()
        setPadding(pad, pad, pad, pad)
    } }

    /**
     * A BehaviorSubject replays its latest value, so the subscription in submitAndLoading applies
     * the current loading state as soon as it is made.
     */
    internal val showingLoadingSubject = BehaviorSubject.createDefault<Boolean>(false)
    /**
     * Backed by showingLoadingSubject through the delegate it is constructed with.
     */
    override var showsLoading: Boolean by BehaviorSubjectDelegate<Boolean>(showingLoadingSubject)

    private val submitAndLoading: FrameLayout by lazy {
        // The subscription is made on first access of submitAndLoading, which happens in init, and
        // lasts until the activity's DESTROY event. The visibility swap happens in doOnNext, so
        // the subscribe consumer is empty.
        showingLoadingSubject.bindUntilEvent(lifecycleProvider, ActivityEvent.DESTROY)
            .doOnNext {
                submitButton.setInvisible(it)
                loadingView.setInvisible(!it)
            }
            .subscribe(
                Functions.emptyConsumer<Boolean>(),
                Consumer<Throwable> { Log.w(TAG, "showLoading: error", it) },
                Action { Log.d(TAG, "showLoading: completed") })

        // Both children are centered in one FrameLayout, so the spinner appears where the button
        // was.
        return@lazy FrameLayout(activity).apply {
            addView(submitButton, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER))
            addView(loadingView, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER))
        }
    }

    internal val loadingView: ProgressBar by lazy {
        ProgressBar(activity).apply {
            isIndeterminate = true
            setGone(true)
        }
    }

    override val submitButton: Button by lazy {
        Button(activity).apply {
            // 50 dp of horizontal and 5 dp of vertical padding, converted to pixels.
            val horIzontal = (50 * ImageUtils.getDensity()).roundToInt()
            val vertical= (5 * ImageUtils.getDensity()).roundToInt()
            setPadding(horIzontal, vertical, horIzontal, vertical)
            text = form.submitLabel
            BaseApp.theme.setColorsOnButtonOverWhite(this)
            layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).also {
                it.topMargin = (10 * ImageUtils.getDensity()).roundToInt()
                it.gravity = Gravity.CENTER
            }
        }
    }

    override fun submit(): Boolean {
        // RxView.clicks installs the button's click listener, so this runs the same validation
        // path as a tap; callOnClick returns whether a listener was attached.
        return submitButton.callOnClick()
    }

    /**
     * Initialized before the init block below because it is declared first, so init can rely on
     * the rows existing.
     */
    private val viewsAndFields = form.fields.map { rowFromField(it) }

    override lateinit var submitObservable: Observable<List<FormFieldWithViews>>

    /**
     * Joins every NAME field with spaces; for example, "A" and "B" give "A B". The cast requires
     * NAME views to be EditText.
     */
    override val name: String
        get() = viewsAndFields.filter { it.formField.type == FormFieldType.NAME }
            .map { it.fieldView as EditText }
            .joinToString(separator = " ") { it.text.toString() }

    /**
     * Reads only the first EMAIL field and returns an empty string when there is none.
     */
    override val email: String get() = viewsAndFields.firstOrNull { it.formField.type == FormFieldType.EMAIL }
        ?.let { (it.fieldView as EditText).text.toString() }
        ?: ""

    override val phone: String get() = viewsAndFields.firstOrNull { it.formField.type == FormFieldType.PHONE }
        ?.let { (it.fieldView as EditText).text.toString() }
        ?: ""

    /**
     * Unlike email and phone, this returns null when no ROOM_NUMBER field exists.
     */
    override val roomNumber: String? get() = viewsAndFields.firstOrNull { it.formField.type == FormFieldType.ROOM_NUMBER }
        ?.let { (it.fieldView as EditText).text.toString() }


    /**
     * Each key is the label, or the hint when there is no label, cut to 64 characters. When two
     * fields share a key, associate keeps the later value.
     */
    override fun toKeyValueMap(): Map<String, String> {
        return viewsAndFields.associate {
            (it.formField.label ?: it.formField.hint)!!.take(64) to (it.fieldView.result).toString()
        }
    }

    init {
        // Only the first START_DATE and END_DATE fields are linked, and only when both exist as
        // DateField1.
        val startDate = viewsAndFields.firstOrNull { it.formField.type == FormFieldType.START_DATE }?.fieldView as? DateField1
        val endDate = viewsAndFields.firstOrNull { it.formField.type == FormFieldType.END_DATE }?.fieldView as? DateField1
        if (startDate != null && endDate != null) {
            startDate.endDateView = endDate
            endDate.startDateView = startDate
        }

        // Rows are added in the same order as form.fields.
        viewsAndFields.forEach {it -> layout.addView(it.row) }

        // This is the first access of submitAndLoading, which starts the loading subscription.
        layout.addView(submitAndLoading)
        rootView.addView(layout, MATCH_PARENT, WRAP_CONTENT)

        // - MARK: ■ Bindings

        submitObservable = RxView.clicks(submitButton)
            .map(VoidToUnit)
            .flatMap {
                // Every invalid field is collected, so all of them shake, not just the first.
                val invalidViewWithFields = viewsAndFields.filter { !it.fieldView.isValid() }
                invalidViewWithFields.forEach { shakeView(it.fieldView as View) }
                if (invalidViewWithFields.isNotEmpty()) {
                    Toast.makeText(activity, Localization.tf("label_wdaa_required_fields"), Toast.LENGTH_SHORT).apply { show() }
                    // never() emits nothing and never completes, so a failed click sends nothing
                    // downstream while later clicks are still handled.
                    Observable.never<List<FormFieldWithViews>>()
                } else {
                    // Emits the same list each time; consumers read the values from the live
                    // views.
                    Observable.just(viewsAndFields)
                }
            }
    }

    private fun shakeView(v: View) {
        // Plays a 500 ms shake animation on the view.
        YoYo.with(Techniques.Shake).duration(500).playOn(v)
    }

    private fun rowFromField(field: FormField): FormFieldWithViews {
        val row = LinearLayout(activity)
        row.orientation = LinearLayout.HORIZONTAL
        val verticalPadding = (8 * ImageUtils.getDensity()).roundToInt()
        // Keeps the row's horizontal padding and sets 8 dp of padding at the top and bottom.
        row.setPadding(row.paddingLeft, verticalPadding, row.paddingRight, verticalPadding)
        row.gravity = Gravity.CENTER_VERTICAL

        field.label?.also {
            val labelView = TextView(activity)
            // Required fields get a trailing asterisk. The label column has a fixed width of 100
            // dp so the inputs line up; rows without a label give the input the whole width.
            labelView.text = it + if (field.required) "*" else ""
            labelView.layoutParams = LinearLayout.LayoutParams((100 * ImageUtils.getDensity()).roundToInt(), WRAP_CONTENT)
            row.addView(labelView)
        }

        val view: FormFieldInterface<*> = when (field.type) {
            FormFieldType.NAME, FormFieldType.ROOM_NUMBER, FormFieldType.TEXT -> TextField1(activity, field)
            FormFieldType.LONG_TEXT -> LongTextField(activity, field)
            FormFieldType.NUMBER -> NumberField(activity, field)
            FormFieldType.PHONE -> PhoneField(activity, field)
            FormFieldType.EMAIL -> EmailField(activity, field)
            FormFieldType.ANY_DATE, FormFieldType.DATE -> DateField1(activity, field)
            FormFieldType.TIME -> TimeField1(activity, field)
            // START_DATE and END_DATE must map to DateField1, because init links the first pair
            // only when both are DateField1.
            FormFieldType.START_DATE -> DateField1(activity, field)
            FormFieldType.END_DATE -> DateField1(activity, field)
            FormFieldType.URL -> UrlField(activity, field)
            FormFieldType.RATING -> TODO()
        }
        // The cast requires every FormFieldInterface implementation chosen above to also be a
        // View.
        row.addView(view as View, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))

        return FormFieldWithViews(field, row, view)
    }
}
