/*
 * A phone-number form field on TextField1 that uses the phone input type and overrides validation.
 */
package com.zalletra.requests

import android.annotation.SuppressLint
import android.content.Context
import android.text.InputType
import android.util.Patterns

@SuppressLint("ViewConstructor")
class PhoneField1(context: Context, override val formField: FormField) : TextField1(context, formField, InputType.TYPE_CLASS_PHONE) {

    /**
     * Optional fields pass whatever their text. Required ones need trimmed text that matches
     * Patterns.PHONE, so blank text fails.
     */
    override fun isValid() = !formField.required || Patterns.PHONE.matcher(text.toString().trim()).matches()

}
