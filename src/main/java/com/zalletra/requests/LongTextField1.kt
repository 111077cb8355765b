/*
 * Multi-line, sentence-capitalised input built on TextField1, at least three lines tall with
 * wrap-content height; unlike LongTextField it leaves gravity unchanged.
 */
package com.zalletra.requests

import android.annotation.SuppressLint
import android.content.Context
import android.text.InputType
import android.view.ViewGroup

@SuppressLint("ViewConstructor")
class LongTextField1(context: Context, override val formField: FormField) :
    TextField1(
        context,
        formField,
        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
    ) {

    init {
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        this.minLines = 3
    }
}
