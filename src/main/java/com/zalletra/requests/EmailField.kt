/*
 * Email input field: optional fields always count as valid, even with malformed text, while
 * required ones need trimmed text matching Android's email address pattern.
 */
package com.zalletra.requests

import android.annotation.SuppressLint
import android.content.Context
import android.text.InputType
import android.util.Patterns

@SuppressLint("ViewConstructor")
class EmailField(context: Context, override val formField: FormField) : TextField(context, formField, InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) {

   override fun isValid() = (!formField.required || Patterns.EMAIL_ADDRESS.matcher(text.toString().trim()).matches())

}
