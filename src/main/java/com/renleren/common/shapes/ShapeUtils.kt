package com.renleren.common.shapes

import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.graphics.drawable.shapes.Shape
import android.support.annotation.ColorInt

object ShapeUtils {

    /**
     * A rectangle with all four corners rounded to radius [r] in pixels, and no inner hole.
     */
    @JvmStatic
    fun makeRoundRectShape(r: Int): RoundRectShape = RoundRectShape(FloatArray(8) { r.toFloat() }, null, null)

    @JvmStatic
    fun makeRoundRectDrawable(r: Int, @ColorInt color: Int): ShapeDrawable = shapeDrawable(makeRoundRectShape(r), color)

    /**
     * The shape filled with [color].
     */
    @JvmStatic
    fun shapeDrawable(shape: Shape, @ColorInt color: Int): ShapeDrawable = ShapeDrawable(shape).apply { paint.color = color }
}
