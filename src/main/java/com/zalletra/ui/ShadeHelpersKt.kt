/*
 * Extension that gives a view a black background, clear down to its middle and darkening to alpha
 * 200 at the bottom.
 */
@file:JvmName("ShadeHelpersKt")

package com.zalletra.ui

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View

fun View.setBottomShadow() {
    this.background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(0, 0, 200).map { color -> Color.argb(color, 0, 0, 0) }.toIntArray())
}
