/*
 * Helpers that change a Drawable in place through color filters or bounds and return it for
 * chaining, plus a conversion that renders any drawable onto a bitmap.
 */
package com.renleren.common.extensions

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.support.annotation.ColorInt

import com.renleren.common.utils.ImageUtils

/**
 * SRC_ATOP paints the color only over the drawable's opaque pixels, so its alpha shape is kept.
 */
fun <T : Drawable> T.tint(@ColorInt color: Int): T {
    setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    return this
}

/**
 * Accepts hex literals such as 0xFFFF0000, which Kotlin types as Long; toInt keeps the low 32 bits
 * as the ARGB value.
 */
fun <T : Drawable> T.tint(@ColorInt color: Long): T {
    setColorFilter(color.toInt(), PorterDuff.Mode.SRC_ATOP)
    return this
}

/**
 * ImageUtils.scaleRectToFit adjusts the intrinsic-size rect against the max box, and the adjusted
 * size becomes the bounds at the origin.
 */
fun Drawable.setBoundsThatFit(maxWidth: Int, maxHeight: Int) {
    val rect = Rect(0, 0, intrinsicWidth, intrinsicHeight)
    ImageUtils.scaleRectToFit(rect, Rect(0, 0, maxWidth, maxHeight), false)
    setBounds(0, 0, rect.width(), rect.height())
}

fun Drawable.setBoundsThatFit(maxSide: Int) = setBoundsThatFit(maxSide, maxSide)

fun desaturateColorFilter() = ColorMatrixColorFilter(ColorMatrix().apply { setSaturation(0f) })

fun Drawable.desaturate(): Drawable {
    setColorFilter(desaturateColorFilter())
    return this
}

/**
 * A BitmapDrawable returns its own bitmap, not a copy; any other drawable has its bounds reset to
 * the new bitmap's size.
 */
fun Drawable.toBitmap(): Bitmap {
    if (this is BitmapDrawable && bitmap != null) {
        return this.bitmap
    }

    val bitmap = if (intrinsicWidth > 0 && intrinsicHeight > 0) {
        Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888)
    } else {
        // Single color bitmap will be created of 1x1 pixel
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    }

    val canvas = Canvas(bitmap)
    setBounds(0, 0, canvas.width, canvas.height)
    draw(canvas)
    return bitmap
}
