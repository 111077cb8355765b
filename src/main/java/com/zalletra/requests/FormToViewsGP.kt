/*
 * Builds a vertical Android form from a Form: each FormField becomes a column holding a label and
 * a type-specific input view, paired in a FormFieldWithViews, and the rows are added to layout in
 * field order above a frame that stacks the submit button over a progress bar. Construction does
 * all the wiring: it links start and end date pickers, may skip rows for contact fields that
 * already have a value, keeps every field's observable subscribed until the activity is destroyed,
 * and may prefill the room number. Setting showsLoading switches between the button and the
 * progress bar. Clicks are validated before the field list is emitted through submitObservable,
 * and the getters and toKeyValueMap read the current values from the field views.
 */
package com.zalletra.requests

import android.annotation.SuppressLint
import android.app.Activity
import android.support.v4.content.res.ResourcesCompat
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.text.parseAsHtml
import com.renleren.common.extensions.BehaviorSubjectDelegate
import com.renleren.common.extensions.isInvisible
import com.renleren.common.extensions.setGone
import com.renleren.common.utils.CompoundPlacement
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.zalletra.R
import com.zalletra.app.BaseApp
import com.zalletra.common.Registry
import com.zalletra.concierge.utils.ConciergeUtils
import com.zalletra.guest.GuestHelper
import com.jakewharton.rxbinding2.internal.VoidToUnit
import com.jakewharton.rxbinding2.view.RxView
import com.trello.rxlifecycle2.LifecycleProvider
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import io.reactivex.Observable
import io.reactivex.internal.functions.Functions
import io.reactivex.subjects.BehaviorSubject
import kotlin.math.roundToInt
import pt.beware.common.Localization

/** Converts a Form into Views, handles validation and provides submitObservable that returns the data when the submit button is clicked */

class FormToViewsGP (
    val activity: Activity,
    private val lifecycleProvider: LifecycleProvider<ActivityEvent>,
    val form: Form,
    val icons: Boolean = false,
    val hideFilledUserFields: Boolean = false,
    val hideOptionals: Boolean = false
    ): FormToViewsInterface {

    /**
     * Assigned at the end of init, so it is ready once the constructor returns.
     */
    override lateinit var submitObservable: Observable<List<FormFieldWithViews>>

    /**
     * Starts at false, so the first emission seen in submitAndLoading shows the button and hides
     * the progress bar.
     */
    private val showingLoadingSubject = BehaviorSubject.createDefault(false)
    /**
     * Writing this property pushes the value into showingLoadingSubject, which drives the
     * visibility toggle set up in submitAndLoading.
     */
    override var showsLoading: Boolean by BehaviorSubjectDelegate(showingLoadingSubject)

    /** Main Layout */
    val layout: LinearLayout by lazy {
        LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            // 16 dp scaled to pixels; for example, a density of 2.0 gives 32 px on every side.
            val pad = (16 * ImageUtils.getDensity()).roundToInt()
            setPadding(pad, pad, pad, pad)
        }
    }

    /** Submit Button and Loading View */
    private val submitAndLoading by lazy {
        // This subscription is created on first access, which happens in init when the frame is
        // added to layout. It lasts until the activity's DESTROY event.
        showingLoadingSubject
            .bindUntilEvent(lifecycleProvider, ActivityEvent.DESTROY)
            .doOnNext { loading -> submitButton.isInvisible = loading; loadingView.isInvisible = !loading }
            .subscribe(Functions.emptyConsumer(), { throwable -> Log.w(TAG, "showLoading: error", throwable) }, { Log.d(TAG, "showLoading: completed") })

        // Both children are centred in the same frame, so the progress bar takes the button's
        // place without moving the rows above.
        FrameLayout(activity).apply {
            addView(submitButton, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER))
            addView(loadingView, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER))
        }
    }
    /**
     * Starts gone. Each loading value then sets its visibility through isInvisible.
     */
    private val loadingView: ProgressBar by lazy {
        ProgressBar(activity).apply {
            isIndeterminate = true
            setGone(true)
        }
    }
    override val submitButton: Button by lazy {
        Button(activity).apply {
            // 50 dp of horizontal padding and 5 dp of vertical padding, each scaled by screen
            // density.
            val hPad = (50 * ImageUtils.getDensity()).roundToInt(); setPadding(hPad, (5 * ImageUtils.getDensity()).roundToInt(), hPad, (5 * ImageUtils.getDensity()).roundToInt())
            text = form.submitLabel
            BaseApp.theme.setColorsOnButtonOverWhite(this)

            layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                topMargin = (10 * ImageUtils.getDensity()).roundToInt()
                gravity = Gravity.CENTER
            }
        }
    }

    /**
     * Built while the object is constructed, before init runs, so every row and input view exists
     * before the layout is filled.
     */
    private val viewsAndFields: List<FormFieldWithViews> = form.fields.map(this::rowFromField)

    init {

        run {
            // Only the first START_DATE field and the first END_DATE field are linked. This
            // happens only when both exist and both views are DateField instances.
            val startField: DateField? = viewsAndFields.firstOrNull { it.formField.type == FormFieldType.START_DATE }?.fieldView as? DateField
            val endField: DateField? = viewsAndFields.firstOrNull { it.formField.type == FormFieldType.END_DATE }?.fieldView as? DateField
            startField?.let { start ->  endField?.let { end ->  start.endDateView = end; end.startDateView = start }   }
        }

        // With hideFilledUserFields set, NAME, EMAIL, PHONE and ROOM_NUMBER rows whose initial
        // value is non-blank are left out of the layout. Their views stay in viewsAndFields, so
        // they still take part in validation and results.
        viewsAndFields.asSequence()
            .filter { !hideFilledUserFields || when(it.formField.type) {
                FormFieldType.NAME, FormFieldType.EMAIL, FormFieldType.PHONE, FormFieldType.ROOM_NUMBER -> it.formField.initialValue.isNullOrBlank()
                else -> true
            }}
            .map{ it.row }
            .forEach { layout.addView(it) }
        // The first access to submitAndLoading here also creates the button, the progress bar and
        // the loading subscription.
        layout.addView(submitAndLoading)

        // Emitted values are discarded here. Subscribing keeps each field's observable active
        // until DESTROY.
        Observable.merge(viewsAndFields.map { it.fieldView.observable })
            .bindUntilEvent(lifecycleProvider, ActivityEvent.DESTROY)
            .subscribe(Functions.emptyConsumer(), { throwable -> Log.w(TAG, "Fields: error", throwable) }, { Log.d(TAG, "Fields: completed") })

        // Runs only when Registry has no room number and the form has a ROOM_NUMBER field. The
        // first such field is filled when defaultRoomNumber succeeds.
        if(Registry.roomNumber == null) viewsAndFields.find { it.formField.type == FormFieldType.ROOM_NUMBER }?.let { roomField ->
            GuestHelper.get.defaultRoomNumber()
                .doOnSuccess { roomField.fieldView.setValue(it) }
                .subscribe(Functions.emptyConsumer(), { throwable -> Log.w(TAG, "Room Number from FB Assigned: error", throwable) }) }

        // Each click becomes either the full field list or nothing. If any field is invalid, every
        // invalid field shakes and shows its error, a toast appears, and Observable.never() drops
        // that click. Subscribers therefore only receive submissions in which every field, hidden
        // ones included, passes isValid.
        submitObservable = RxView.clicks(submitButton)
            .map(VoidToUnit)
            .flatMap {
                viewsAndFields.filter { !it.fieldView.isValid() }.let { notValid ->
                    notValid.forEach { shakeView(it.fieldView as View); it.fieldView.errorIsVisible = true }
                    if(notValid.isEmpty()) Observable.just(viewsAndFields) else {
                        Toast.makeText(activity, Localization.tf("label_wdaa_required_fields"), Toast.LENGTH_SHORT).show(); Observable.never()
                    }
                }
            }
    }

    override val rootView: ViewGroup get() = layout

    /**
     * Fills NAME, EMAIL, PHONE and ROOM_NUMBER fields from stored user data and detaches their
     * rows. A field whose source gives null is left unchanged and stays visible.
     */
    fun updateAndHideUserFields() {
        viewsAndFields.forEach {
            when(it.formField.type) {
                FormFieldType.NAME -> ConciergeUtils.getUsername()
                FormFieldType.EMAIL -> Registry.email
                FormFieldType.PHONE -> ConciergeUtils.getUserPhoneNumber()
                FormFieldType.ROOM_NUMBER -> Registry.roomNumber
                else -> null
            }?.let{ value ->
                it.fieldView.setValue(value)
                val row = it.row
                // Removing the row through its current parent does nothing for a row that was
                // never added or was already removed.
                row?.let { (row.parent as? ViewGroup)?.removeView(it) }
            }
        }

    }

    /**
     * RxView.clicks installs its listener when submitObservable is subscribed. Until then
     * callOnClick finds no listener and returns false.
     */
    override fun submit(): Boolean = submitButton.callOnClick()

    /**
     * Values from all NAME fields are joined with single spaces; for example, "first" and "last"
     * give "first last". With no NAME field the result is an empty string.
     */
    override val name: String get() = viewsAndFields.filter { it.formField.type == FormFieldType.NAME }
        .map { it.fieldView as EditText }.joinToString(" ") { it.text.toString() }

    /**
     * Only the first EMAIL field is read, and a missing field gives an empty string. The phone
     * getter below works the same way for PHONE.
     */
    override val email: String get() = viewsAndFields.firstOrNull { it.formField.type == FormFieldType.EMAIL }?.let { (it.fieldView as EditText).text.toString() } ?: ""

    override val phone: String get() = viewsAndFields.firstOrNull { it.formField.type == FormFieldType.PHONE }?.let { (it.fieldView as EditText).text.toString() } ?: ""

    /**
     * Unlike email and phone, a missing ROOM_NUMBER field gives null.
     */
    override val roomNumber: String? get() = viewsAndFields.firstOrNull { it.formField.type == FormFieldType.ROOM_NUMBER }?.let { (it.fieldView as EditText).text.toString() }

    /**
     * Each key is the label, or the hint when there is no label, cut to 64 characters. The string
     * template turns a null result into "null". Fields that share a key collapse into one entry,
     * and the later field wins.
     */
    override fun toKeyValueMap(): Map<String, String> = viewsAndFields
        .map { (it.formField.label ?: it.formField.hint!!).take(64) to "${it.fieldView.result}" }
        .toMap()

    /**
     * A 500 ms shake, applied to each invalid field on submit.
     */
    private fun shakeView(v: View) { YoYo.with(Techniques.Shake).duration(500).playOn(v) }

    companion object {
        val TAG: String = RequestFormBuilder::class.java.simpleName
    }


    @SuppressLint("SetTextI18n")
    private fun rowFromField(field: FormField): FormFieldWithViews {
        val textView = TextView(activity)

        // The small grey "optional" suffix appears only for non-required fields, and only when
        // hideOptionals is false.
        val optionalAppendix = if (field.required || hideOptionals) "" else "<small><font color='grey'>${Localization.tf("optional")}</font></small>"
        // A null label leaves a leading space before the suffix. The text is parsed as HTML so
        // that the small and font tags render.
        textView.text = "${field.label ?: ""} $optionalAppendix".parseAsHtml()

        textView.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        // Tinted black and placed left of the label, but only when icons is enabled and the field
        // has an icon.
        if (icons && field.icon != null) field.icon.tint(android.graphics.Color.BLACK).placeOn(textView, CompoundPlacement.LEFT)
        textView.compoundDrawablePadding = (5 * ImageUtils.getDensity()).roundToInt()
        textView.setPadding((5 * ImageUtils.getDensity()).roundToInt(), textView.paddingTop, (5 * ImageUtils.getDensity()).roundToInt(), textView.paddingBottom)
        textView.setTextColor(android.graphics.Color.BLACK)
        textView.textSize = 14f

        textView.typeface = ResourcesCompat.getFont(textView.context, R.font.opensansregular)

        val column = LinearLayout(activity)
        column.orientation = LinearLayout.VERTICAL
        // 8 dp of padding above and below; the left and right padding keep their current values.
        val vPad = (8 * ImageUtils.getDensity()).roundToInt(); column.setPadding(column.paddingLeft, vPad, column.paddingRight, vPad)
        column.gravity = Gravity.CENTER_VERTICAL
        column.addView(textView)

        // TEXT, NAME and ROOM_NUMBER share TextField, and ANY_DATE, START_DATE, END_DATE and DATE
        // all use DateField.
        val field2: FormFieldInterface<String> = when (field.type) {
            FormFieldType.TEXT, FormFieldType.NAME, FormFieldType.ROOM_NUMBER -> TextField(activity, field)
            FormFieldType.LONG_TEXT  -> LongTextField(activity, field)
            FormFieldType.NUMBER   -> NumberField(activity, field)
            FormFieldType.PHONE    -> PhoneField(activity, field)
            FormFieldType.EMAIL    -> EmailField(activity, field)
            FormFieldType.ANY_DATE -> DateField(activity, field)
            FormFieldType.TIME     -> TimeField(activity, field)
            FormFieldType.START_DATE -> DateField(activity, field)
            FormFieldType.END_DATE -> DateField(activity, field)
            FormFieldType.DATE     -> DateField(activity, field)
            FormFieldType.URL      -> UrlField(activity, field)
            FormFieldType.RATING   -> TODO()
        }

        // The input sits below its label at full width. The column becomes the row that init adds
        // to layout and that updateAndHideUserFields may remove.
        column.addView(field2 as View, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        return FormFieldWithViews(field, column, field2)
    }

}
