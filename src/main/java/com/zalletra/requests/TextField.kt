/*
 * Text input used as a form field: it fills itself from the FormField's initial value and hint,
 * styles and sizes itself for a horizontal LinearLayout, and reports its trimmed text as the
 * result. Validation starts late: observable emits nothing until the user first leaves the field,
 * or refocuses it while the error icon shows. After that it emits this field on every text change
 * and sets the error icon from isValid.
 */
package com.zalletra.requests

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.support.v4.content.res.ResourcesCompat
import android.text.InputType
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout
import com.renleren.common.utils.ImageUtils
import com.zalletra.R
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.Observable
import kotlin.math.roundToInt

/**
 * This is an EditText field.
 * All characters are accepted and the trimmed text is returned on [result].
 */
@SuppressLint("ViewConstructor")
open class TextField(context: Context,
                override val formField: FormField,
                inputType: Int = InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
                private val minChars: Int = if (formField.required) 1 else 0,
                initialValue: String? = formField.initialValue,
                hint: String? = formField.hint
) : EditText(context), FormFieldInterface<String> {
    /**
     * Optional fields are always valid; required ones need at least minChars after trimming, so "
     * a " counts as length 1 and passes the default minimum of 1.
     */
    override fun isValid(): Boolean = !formField.required || this.text.toString().trim().length >= minChars
    override val result: String get() = this.text.toString().trim()

    override var errorIsVisible = false
        set(value) {
            field = value
            this.setCompoundDrawablesWithIntrinsicBounds(0, 0, if (value) R.drawable.error_icon else 0, 0)
        }

    /**
     * skip(1) ignores the focus state that RxView reports on subscribe, so only a real focus loss
     * triggers. textChanges emits the current text at once, which makes validation run as soon as
     * the trigger fires.
     */
    override val observable: Observable<TextField>
        get() = Observable
                .merge(focusChanges.filter { it && errorIsVisible }, focusChanges.skip(1).filter { !it })
                .firstOrError()
                .flatMapObservable { RxTextView.textChanges(this) }
                .map { this@TextField }
                .doOnNext { errorIsVisible = !isValid() }
                .share()

    /**
     * Shared lazily so both merge branches and any other subscribers use one focus listener.
     */
    val focusChanges: Observable<Boolean> by lazy {
        RxView.focusChanges(this)
                .share()
    }

    init {

        this.inputType = inputType
        this.hint = hint
        setText(initialValue)


        //region Style
        this.setTextColor(0xFF000000.toInt())

        this.setBackgroundColor(0xFFE7E9ED.toInt())

        this.typeface = ResourcesCompat.getFont(context, R.font.opensansregular)

        this.gravity = Gravity.CENTER_VERTICAL

        // Converts dp to pixels; at density 2 this gives 10px vertical and 20px horizontal
        // padding.
        val px = (5 * ImageUtils.getDensity()).roundToInt()
        this.setPadding((10 * ImageUtils.getDensity()).roundToInt(), px, (10 * ImageUtils.getDensity()).roundToInt(), px)

        this.textSize = 14f

        // Zero width with weight 1 lets the field take the remaining row space; the height is
        // 35dp.
        val layoutParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
                0,
                (35 * ImageUtils.getDensity()).roundToInt(), 1f)
        // Uses marginStart above Jelly Bean and falls back to leftMargin on older versions.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            layoutParams.marginStart = (10 * ImageUtils.getDensity()).roundToInt()
        } else {
            layoutParams.leftMargin = (10 * ImageUtils.getDensity()).roundToInt()

        }
        this.layoutParams = layoutParams
        //endregion
    }

    override fun setValue(value: Any) = setText(value.toString())
}
