/*
 * Builds small graphics helpers: oval ShapeDrawables, solid circle or color bitmaps, tinted
 * resource drawables, and Rect math that centers or shrinks one rect to fit another. The object
 * holds one shared mutable density, which stays 1 until setDensity copies it from the display
 * metrics. scaleSizeToFit builds a 0-based Rect and scaleRectToFit changes it in place.
 */
package com.renleren.common.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.support.annotation.ColorInt
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat

import com.renleren.common.extensions.drawCircle

object ImageUtils {

    @JvmField
    var density: Float = 1f

    fun getDensity(): Float = density

    fun setDensity(resources: Resources) {
        density = resources.displayMetrics.density
}

    fun getOvalDrawable(@ColorInt color: Int): ShapeDrawable {
        val drawable = ShapeDrawable(OvalShape())
        drawable.paint.color = color
        return drawable
}

    fun getBorderedOvalDrawable(@ColorInt color: Int, strokeWidth: Int): ShapeDrawable {
        val drawable = ShapeDrawable(OvalShape())
        drawable.paint.color = color
        // STROKE draws only the outline, strokeWidth pixels wide, and leaves the inside of the
        // oval unpainted.
        drawable.paint.style = Paint.Style.STROKE
        drawable.paint.strokeWidth = strokeWidth.toFloat()
        return drawable
}

    fun getCircleBitmap(iconSizePx: Int, @ColorInt color: Int): Bitmap {
        // ARGB_8888 keeps an alpha channel, so pixels the circle does not cover stay transparent.
        val out = Bitmap.createBitmap(iconSizePx, iconSizePx, Bitmap.Config.ARGB_8888)
        Canvas(out).drawCircle(color, iconSizePx)
        return out
}

    fun getColorBitmap(width: Int, height: Int, @ColorInt color: Int): Bitmap {
        val out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(out).drawColor(color)
        return out
}

    fun Rect.offsetToCenterIn(outer: Rect) {
        // The offsets come from sizes alone and go to offsetTo, so the rect ends up centered in a
        // box at (0,0) with outer's size. For example, a rect 10 wide in one 15 wide gives dx 2
        // after integer division.
        val dx = (outer.width() - width()) / 2
        val dy = (outer.height() - height()) / 2
        offsetTo(dx, dy)
}

    fun RectF.offsetToCenterIn(outer: Rect) {
        val dx = (outer.width() - width()) / 2f
        val dy = (outer.height() - height()) / 2f
        offsetTo(dx, dy)
}

    fun scaleRectToFit(toScale: Rect, dest: Rect, allowScaleUp: Boolean) {
        // Scaling runs when scaling up is allowed or when toScale does not fit inside dest. The
        // smaller ratio keeps the aspect, so 200x100 into 100x100 gives min(0.5, 1) = 0.5 and a
        // 100x50 result. Only right and bottom are multiplied, so left and top are expected to be
        // 0.
        if (allowScaleUp || !dest.contains(toScale)) {
            val scale = kotlin.math.min(dest.width() * 1f / toScale.width(), dest.height() * 1f / toScale.height())
            toScale.right = (toScale.right * scale).toInt()
            toScale.bottom = (scale * toScale.bottom).toInt()
        }
}

    fun Rect.scaleToFit(dest: Rect, allowScaleUp: Boolean = false) {
        if (allowScaleUp || !dest.contains(this)) {
            val scale = kotlin.math.min(dest.width() * 1f / width(), dest.height() * 1f / height())
            right = (right * scale).toInt()
            bottom = (scale * bottom).toInt()
        }
}

    fun scaleSizeToFit(width: Int, height: Int, maxWidth: Int, maxHeight: Int, allowScaleUp: Boolean): Rect {
        val rect = Rect(0, 0, width, height)
        scaleRectToFit(rect, Rect(0, 0, maxWidth, maxHeight), allowScaleUp)
        return rect
}

    @JvmStatic
    fun tint(context: Context, @DrawableRes drawableResId: Int, @ColorInt color: Int): Drawable {
        val drawable = ContextCompat.getDrawable(context, drawableResId)
        // checkNotNull throws IllegalStateException with this message when the resource gives no
        // drawable. SRC_ATOP then paints the color only over the drawable's opaque pixels.
        checkNotNull(drawable) {"Failed to get drawable!"}
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        return drawable
    }
}
