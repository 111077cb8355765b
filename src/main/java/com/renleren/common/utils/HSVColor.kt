package com.renleren.common.utils

import android.graphics.Color
import android.support.annotation.ColorInt

/**
 * A color as hue (component 0, degrees), saturation (1) and value (2), for adjusting one component
 * at a time. The alpha of the original color is kept.
 */
class HSVColor(@ColorInt color: Int) {
    private val alpha = Color.alpha(color)
    private val hsv = FloatArray(3).also { Color.colorToHSV(color, it) }

    fun add(component: Int, delta: Double) = set(component, hsv[component] + delta)

    fun mul(component: Int, factor: Double) = set(component, hsv[component] * factor)

    /**
     * Hue wraps around the circle; saturation and value are kept within 0..1.
     */
    private fun set(component: Int, value: Double) {
        hsv[component] = if (component == 0) (((value % 360) + 360) % 360).toFloat() else value.coerceIn(0.0, 1.0).toFloat()
    }

    /**
     * Runs [block] on this color and returns it; the block's result is ignored.
     */
    fun apply(block: HSVColor.() -> Any?): HSVColor {
        block()
        return this
    }

    @ColorInt
    fun color(): Int = Color.HSVToColor(alpha, hsv)
}
