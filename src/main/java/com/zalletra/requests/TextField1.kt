/*
 * Provides a plain text form field as an EditText that also implements FormFieldInterface<String>.
 * The constructor styles the view and sizes it for a horizontal LinearLayout row. Validation, the
 * result string and setValue all read or write the view's own text, so no separate value is
 * stored. The observable only emits an error.
 */
package com.zalletra.requests

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import com.renleren.common.utils.ImageUtils
import com.zalletra.R
import io.reactivex.Observable
import kotlin.math.roundToInt

/**
 * Simple [EditText] Form Field.
 */
@SuppressLint("ViewConstructor")
open class TextField1(context: Context, override val formField: FormField, inputType: Int = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, private val minChars: Int = if (formField.required) 1 else 0, initialValue: String? = formField.initialValue, hint: String? = formField.hint) : EditText(context), FormFieldInterface<String> {

    init {
        setInputType(inputType)
        // Horizontal padding is 5 scaled by screen density, e.g. 10 px at density 2; top and
        // bottom padding keep their current values.
        setPadding((5*ImageUtils.getDensity()).roundToInt() /* PixelsSP */, paddingTop, (5*ImageUtils.getDensity()).roundToInt() /* PixelsSP */, paddingBottom)
        setHint(hint)
        setText(initialValue)
        setTextColor(Color.BLACK)
        setBackgroundResource(R.color.LightGrey)
        setTextSize(14f)


        val textFieldLayoutWidth = 0
        val textFieldLayoutHeight = (35*ImageUtils.getDensity()).roundToInt() /* PixelsSP */
        // Width 0 with weight 1 lets the LinearLayout give this field the row's remaining width,
        // while the height is fixed at 35 density-scaled units.
        val params               = LinearLayout.LayoutParams(textFieldLayoutWidth,textFieldLayoutHeight, (1f))

        // marginStart exists only from API 17, so older releases get the same 10-unit gap through
        // leftMargin.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN){
            params.marginStart = (10*ImageUtils.getDensity()).roundToInt() /* PixelsSP */
        }else{
            params.leftMargin = (10*ImageUtils.getDensity()).roundToInt() /* PixelsSP */
        }
        setLayoutParams(params)
    }

    override var errorIsVisible: Boolean = false
        set(visible) {
        }

    override fun isValid(): Boolean {
        // A field that is not required always passes. A required one fails when its trimmed text
        // is shorter than minChars, e.g. text "  " trims to length 0, below the default 1, so it
        // is invalid.
        if (formField.required && text.trim().length < minChars) {
            return false
        }
        return true
    }

    override val result get() = text.toString()

    /**
     * Subscribers receive a RuntimeException at once instead of change events.
     */
    override val observable: Observable<out FormFieldInterface<String>> get() = Observable.error(RuntimeException("DO NOT USE"))


    override fun setValue(value: Any) {
        // Any value is stored through toString, so the number 7 shows as "7".
        setText(value.toString())
    }
}
