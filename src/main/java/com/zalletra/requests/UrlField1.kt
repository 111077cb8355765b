package com.zalletra.requests

import android.annotation.SuppressLint
import android.content.Context
import android.text.InputType

/**
 * A [TextField1] where the Input Type is set to [InputType.TYPE_CLASS_TEXT] and [InputType.TYPE_TEXT_VARIATION_URI] for URIs.
 */
@SuppressLint("ViewConstructor")
class UrlField1(context: Context, override val formField: FormField) : TextField1(context, formField, InputType.TYPE_TEXT_VARIATION_URI or InputType.TYPE_CLASS_TEXT)
