/*
 * Builds marker bitmaps: an outlined ring in a given color, and a white-tinted icon centered on a
 * colored circle.
 */
package com.zalletra.common

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.support.annotation.ColorInt

import com.renleren.common.extensions.drawCentered
import com.renleren.common.extensions.tint
import com.renleren.common.utils.ImageUtils

import kotlin.jvm.JvmStatic
import kotlin.math.roundToInt

class IconMaker private constructor(): BaseIconMaker() {
	companion object {
		
		fun getConcentricCircles(pointSizeDp: Int, @ColorInt colorOutside: Int): Bitmap {
			val unit = (pointSizeDp * BaseIconMaker.density).toInt()
			// The bitmap is 3 dp larger than the ring diameter so that the 2 dp stroke, centered
			// on the radius, is not clipped. E.g. 20 dp at density 2 gives unit 40, size 46,
			// radius 20 and a stroke edge 22 from the center at 23.
			val size = unit + (3 * ImageUtils.getDensity()).roundToInt()
			val viewBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
			val canvas = Canvas(viewBitmap)
			
			val s = unit / 2
			
			val textOutlinePaint = Paint()
			textOutlinePaint.style = Paint.Style.STROKE
			textOutlinePaint.strokeWidth = (2 * ImageUtils.getDensity()).roundToInt().toFloat()
			textOutlinePaint.isAntiAlias = true
			textOutlinePaint.color = colorOutside
			canvas.drawCircle((size / 2).toFloat(), (size / 2).toFloat(), s.toFloat(), textOutlinePaint)
			
			return viewBitmap
		}
		
		/**
		 * Draws [inputBitmap], tinted white, centered on a circle of [circleColor] sized [dp].
		 */
		@JvmStatic
		fun wrapWithCircle(circleColor: Int, inputBitmap: Bitmap?, dp: Int): Bitmap {
			// The circle diameter is dp converted to pixels and rounded.
			val circleBitmap = ImageUtils.getCircleBitmap((dp * ImageUtils.getDensity()).roundToInt(), circleColor)
			// A null input yields the bare colored circle.
			inputBitmap?.tint(Color.WHITE)?.let { circleBitmap.drawCentered(it) }
			return circleBitmap
		}
	}
}
