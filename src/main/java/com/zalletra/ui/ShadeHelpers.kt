/*
 * Builds black gradient drawables and views whose stops are given as alpha values, either
 * top-to-bottom or left-to-right. Each helper maps every alpha (0–255) to Color.argb(alpha, 0, 0,
 * 0) and hands the colors to GradientDrawable in order, so the first value sits at the top or left
 * edge. The fraction overloads first scale each fraction by a maximum alpha, by default the
 * current entity's opacityLevel.
 */
package com.zalletra.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View

import com.zalletra.services.Entity

object ShadeHelpers {

    @JvmStatic
    fun shadeDrawable(vararg alphas: Int): GradientDrawable {
        return GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, alphas.map { Color.argb(it, 0, 0, 0) }.toIntArray())
    }

    @JvmStatic
    fun shadeView(context: Context, vararg alphas: Int) : View {
        val view = View(context)
        view.background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, alphas.copyOf().map { Color.argb(it, 0, 0, 0) }.toIntArray())
        return view
    }

    fun shadeDrawableLR(vararg fractions: Float): GradientDrawable {
        // The !! throws NullPointerException when Entity.getEntity() returns null.
        val e = Entity.getEntity()!!
        return shadeDrawableLR(e.opacityLevel, *fractions)
    }

    fun shadeDrawableLR(vararg alphas: Int): GradientDrawable {
        return GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, alphas.map { Color.argb(it, 0, 0, 0) }.toIntArray())
    }

    fun shadeDrawableLR(max: Int, vararg fractions: Float): GradientDrawable {
        return GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, convert(max, *fractions).map {  Color.argb(it, 0, 0, 0) }.toIntArray())
    }

    // Scales each fraction by max to get an alpha value
    private fun convert(max: Int, vararg fractions: Float): IntArray {
        // For example, max 200 and fractions 0.5f, 1f give alphas 100, 200; toInt truncates toward
        // zero, so 0.33f * 200 gives 66.
        return fractions.map { (it*max).toInt() }.toIntArray()
    }

    @JvmStatic
    fun setTopShadow(view: View) {
        // With three evenly spaced stops, the view is darkest at the top and fully clear from its
        // middle down.
        view.background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(200, 0, 0).map { color -> Color.argb(color, 0, 0, 0) }.toIntArray())
    }


    @JvmStatic
    fun getTopBottomShadow(): GradientDrawable {
        // The dark ends and clear middle shade both edges while leaving the centre band
        // transparent.
        return GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(110, 90, 50, 0, 0, 0, 0, 90, 110).map { Color.argb(it, 0, 0, 0) }.toIntArray())
    }
}
