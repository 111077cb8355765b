/*
 * Multi-line, sentence-capitalised text input built on TextField, at least three lines tall and
 * wrapping its content.
 */
package com.zalletra.requests

import android.annotation.SuppressLint
import android.content.Context
import android.text.InputType
import android.view.Gravity
import android.view.ViewGroup

@SuppressLint("ViewConstructor")
class LongTextField(context: Context, override val formField: FormField) :
    TextField(
        context,
        formField,
        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
    ) {

    init {
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        this.minLines = 3
        // Places text in the top start corner of the taller box.
        this.gravity = Gravity.TOP or Gravity.START
    }
}
