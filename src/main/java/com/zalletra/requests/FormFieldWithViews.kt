/*
 * Pairs a FormField with its row container and input view.
 */
package com.zalletra.requests

import android.view.ViewGroup

data class FormFieldWithViews(
    val formField: FormField,
    val row: ViewGroup,
    val fieldView: FormFieldInterface<*>
)
