/*
 * Extensions for ImageView that cross-fade to a new drawable or apply a color filter.
 */
package com.renleren.common.extensions

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import android.support.annotation.ColorInt
import android.widget.ImageView

fun ImageView.xfadeNewImageDrawable(newDrawable: Drawable, millis: Int = 200) {
    // If a previous cross-fade is still installed, its layer 1, the newer image, becomes the
    // start, so repeated calls never nest transitions; null starts from transparent.
    val oldDrawable = when (drawable) {
        null -> ColorDrawable(Color.TRANSPARENT)
        is TransitionDrawable -> (drawable as TransitionDrawable).getDrawable(1)
        else -> drawable
    }

    val drawable = TransitionDrawable(arrayOf(oldDrawable, newDrawable)).apply { isCrossFadeEnabled = true }
    setImageDrawable(drawable)
    drawable.startTransition(millis)
}

fun ImageView.tint(@ColorInt color: Int): ImageView = apply { setColorFilter(color) }
