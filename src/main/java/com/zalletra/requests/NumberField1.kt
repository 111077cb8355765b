/*
 * A text form field that asks for the number input type and inherits everything else from
 * TextField1.
 */
package com.zalletra.requests

import android.annotation.SuppressLint
import android.content.Context
import android.text.InputType

@SuppressLint("ViewConstructor")
class NumberField1(context: Context, override val formField: FormField) : TextField1(context, formField, InputType.TYPE_CLASS_NUMBER)
