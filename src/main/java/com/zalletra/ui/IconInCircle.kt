/*
 * Builds a circular badge: a colorOverWhite disc sized in dp, with an icon tinted white and drawn
 * at its centre. The icon is fetched through UIL, either blocking or as a Bolts Task, at a pixel
 * size that fits inside the disc.
 */
package com.zalletra.ui

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import bolts.Task
import com.renleren.common.CFApp
import com.renleren.common.extensions.drawCentered
import com.renleren.common.extensions.tint
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.UIL
import com.zalletra.app.BaseApp
import kotlin.math.pow
import kotlin.math.roundToInt

object IconInCircle {
    fun iconInCircle(iconURL: String, circleSizeDp: Int): BitmapDrawable {
        val iconSizePx = (sizeForIconInCircle(circleSizeDp) * ImageUtils.getDensity()).roundToInt()
        return iconInCircle(UIL.getImage(iconURL, iconSizePx), circleSizeDp)
    }

    fun iconInCircleAsync(iconURL: String, circleSizeDp: Int): Task<BitmapDrawable> {
        val sizePx = (sizeForIconInCircle(circleSizeDp) * ImageUtils.getDensity()).roundToInt()
        return UIL.loadTask(iconURL, sizePx, sizePx).continueWith { t: Task<Bitmap> -> iconInCircle(t.result, circleSizeDp) }
    }

    /**
     * Gives the side of the square inscribed in a circle of diameter circleSizeDp minus 2, i.e.
     * d/√2 truncated. For example, 42 gives sqrt(1600/2) ≈ 28.28, so 28.
     */
    private fun sizeForIconInCircle(circleSizeDp: Int): Int {
        val box = (circleSizeDp - 2.0).pow(2.0)
        val halfBox = box / 2
        return Math.sqrt(halfBox).toInt()
    }

    private fun iconInCircle(icon: Bitmap?, circleSizeDp: Int): BitmapDrawable {
        val circleSizePx = (circleSizeDp * ImageUtils.getDensity()).roundToInt()
        val iconSizeDp = sizeForIconInCircle(circleSizeDp)
        // With no icon, a smaller disc in colorOverColorOverWhite, the size the icon would have,
        // stands in.
        val bitmap = icon ?: ImageUtils.getCircleBitmap((iconSizeDp * ImageUtils.getDensity()).roundToInt(), BaseApp.theme.colorOverColorOverWhite())
        return ImageUtils.getCircleBitmap(circleSizePx, BaseApp.theme.colorOverWhite())
                .drawCentered(bitmap.tint(Color.WHITE))
                .let { BitmapDrawable(CFApp.context.resources, it) }
    }


}
