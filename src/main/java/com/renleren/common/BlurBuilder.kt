/*
 * Returns a blurred, downscaled copy of a bitmap. The image is shrunk to 40% per side and forced
 * to ARGB_8888, then RenderScript's blur intrinsic writes into a second bitmap, and every
 * RenderScript object is destroyed before the method returns.
 */
package com.renleren.common

import android.content.Context
import android.graphics.Bitmap
import android.support.v8.renderscript.Allocation
import android.support.v8.renderscript.Element
import android.support.v8.renderscript.RenderScript
import android.support.v8.renderscript.ScriptIntrinsicBlur

import kotlin.math.roundToInt

object BlurBuilder {
    private const val BITMAP_SCALE = 0.4f
    private const val BLUR_RADIUS = 4.5f

    fun blur(ctx: Context, image: Bitmap): Bitmap {
        // Example: a 1000×500 image becomes 400×200, so the result is smaller than the input.
        val width = (image.width * BITMAP_SCALE).roundToInt()
        val height = (image.height * BITMAP_SCALE).roundToInt()

        var inputBitmap = Bitmap.createScaledBitmap(image, width, height, false)
        // The U8_4 element used below expects four bytes per pixel, which ARGB_8888 provides.
        if (inputBitmap.config != Bitmap.Config.ARGB_8888) inputBitmap = inputBitmap.copy(Bitmap.Config.ARGB_8888, true)
        val outputBitmap = Bitmap.createBitmap(inputBitmap)

        // Each call creates and destroys its own RenderScript context.
        val rs = RenderScript.create(ctx)
        val theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
        val tmpIn = Allocation.createFromBitmap(rs, inputBitmap)
        val tmpOut = Allocation.createFromBitmap(rs, outputBitmap)
        theIntrinsic.setRadius(BLUR_RADIUS)
        theIntrinsic.setInput(tmpIn)
        theIntrinsic.forEach(tmpOut)
        tmpOut.copyTo(outputBitmap)
        tmpIn.destroy()
        tmpOut.destroy()
        theIntrinsic.destroy()
        rs.destroy()

        return outputBitmap
    }
}
