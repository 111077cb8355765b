/*
 * Draws a location marker bitmap: a filled circle in the caller's color with a white circle of
 * half its radius at the center, sized in pixels from the screen density.
 */
package com.zalletra.common

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.support.annotation.ColorInt

import com.renleren.common.CFApp

import kotlin.jvm.JvmStatic

abstract class BaseIconMaker {
	companion object {
		/**
		 * Read once, when the companion is first used, so the app context must already exist by
		 * then.
		 */
		val density = CFApp.context.resources.displayMetrics.density
		
		/**
		 * Makes a white circle on a colored circle.
		 *
		 * @param sizeDP Actual size is density * sizeDP
		 */
		@JvmStatic
		fun drawLocationBitmap(sizeDP: Int, @ColorInt color: Int): Bitmap {
			val size = (sizeDP * density).toInt()
			// Half the size is both the center and the outer radius, and i halves it again; e.g.
			// sizeDP 20 at density 2 gives 40, 20 and 10.
			val s = size / 2
			val i = s / 2
			val viewBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
			val canvas = Canvas(viewBitmap)
			
			val textOutlinePaint = Paint()
			textOutlinePaint.isAntiAlias = true
			textOutlinePaint.color = color
			canvas.drawCircle(s.toFloat(), s.toFloat(), s.toFloat(), textOutlinePaint)
			val circlePaint = Paint()
			circlePaint.isAntiAlias = true
			circlePaint.color = Color.WHITE
			canvas.drawCircle(s.toFloat(), s.toFloat(), i.toFloat(), circlePaint)
			return viewBitmap
		}
	}
}
