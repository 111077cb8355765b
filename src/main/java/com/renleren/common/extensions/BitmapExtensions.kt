/*
 * Bitmap helpers for square cropping, tinting, overlaying, scaling and saving to PNG on a
 * background task. Most helpers return a new bitmap, but drawCentered draws onto the receiver
 * itself, so that receiver must be mutable.
 */
package com.renleren.common.extensions

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Environment
import android.support.annotation.ColorInt
import bolts.Task
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import java.io.File
import java.io.FileOutputStream

fun Bitmap.cropSquare(): Bitmap {
    val originalWidth = this.width
    val originalHeight = this.height
    var cropX = 0
    var cropY = 0
    val cropSize: Int
    // Example: 400x300 gives cropSize 300 and cropX 50, taking the centred 300x300 square.
    if (originalWidth > originalHeight) {
        cropSize = originalHeight
        cropX = (originalWidth - cropSize) / 2
    } else {
        cropSize = originalWidth
        cropY = (originalHeight - cropSize) / 2
    }
    return Bitmap.createBitmap(this, cropX, cropY, cropSize, cropSize)
}

fun Canvas.drawCircle(@ColorInt color: Int, iconSizePx: Int) {
    val paint = Paint()
    paint.isAntiAlias = true
    paint.color = color
    (iconSizePx / 2f).let { drawCircle(it, it, it, paint) }
}

fun Bitmap.tint(@ColorInt color: Int): Bitmap {
    // extractAlpha keeps only the shape, so drawing it with the paint fills that shape with the
    // given colour.
    val bitmap2 = extractAlpha()
    val bitmap3 = Bitmap.createBitmap(bitmap2.width, bitmap2.height, Bitmap.Config.ARGB_8888)
    Canvas(bitmap3).drawBitmap(bitmap2, 0f, 0f, Paint().apply { this.color = color })
    return bitmap3
}

fun Bitmap.drawCentered(overlay: Bitmap?): Bitmap {
    // A null overlay leaves the bitmap unchanged and returns it.
    overlay ?: return this
    val canvas = Canvas(this)
    canvas.drawBitmap(overlay, (canvas.width - overlay.width) / 2f, (canvas.height - overlay.height) / 2f, null)
    return this
}

fun Bitmap.writeToFileInBackground(file: File): Task<Void> = Task.callInBackground<Void> {
    // Nothing is written unless external storage is mounted, and failures are only logged, so the
    // task always completes with null.
    if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
        try {
            file.parentFile.mkdirs()
            FileOutputStream(file).use {
                // PNG is lossless, so the quality argument of 0 does not lower the quality of the
                // saved image.
                compress(Bitmap.CompressFormat.PNG, 0, it)
            }
        } catch (e: Exception) {
            Log.e("ImageUtils", "WriteImageInBackground Failed for " + file.absolutePath, e)
        }
    }
    null
}

val Bitmap.sizeBitmap: Int
    get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) allocationByteCount else byteCount

fun tintBitmap(r: Resources, resId: Int, @ColorInt color: Int): Bitmap = BitmapFactory.decodeResource(r, resId).tint(color)

fun Bitmap.scaleToFitInside(maxWidth: Int, maxHeight: Int): Bitmap {
    val rect = Rect(0, 0, this.width, this.height)
    ImageUtils.scaleRectToFit(rect, Rect(0, 0, maxWidth, maxHeight), true)
    // The output takes its width and height from the rect after scaleRectToFit has handled it,
    // rather than from the requested maximums.
    return Bitmap.createScaledBitmap(this, rect.width(), rect.height(), true)
}

fun Bitmap.scaleCenterCrop(destWidth: Int, destHeight: Int, clipPath: Path? = null): Bitmap {
    // The larger ratio fills the destination and the excess is cropped, e.g. 200x100 into 50x50:
    // scale 0.5, crop 100x100, left 50, top 0.
    val scale: Float = Math.max(destWidth * 1f / width, destHeight * 1f / height)
    val cropW: Int = (destWidth / scale).toInt()
    val cropH: Int = (destHeight / scale).toInt()
    val left = (width - cropW) / 2
    val top = (height - cropH) / 2
    val src = Rect(left, top, left + cropW, top + cropH)
    return Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888).also { b ->
        Canvas(b).also { c ->
            if (clipPath != null) c.clipPath(clipPath)
            c.drawBitmap(this, src, Rect(0, 0, destWidth, destHeight), Paint(Paint.ANTI_ALIAS_FLAG))
        }
    }
}

fun Bitmap.toDrawableWithBounds(resources: Resources): BitmapDrawable =
  BitmapDrawable(resources, this).apply { setBounds(0, 0, this@toDrawableWithBounds.width, this@toDrawableWithBounds.height) }

fun BitmapDrawable.tintedBitmapDrawable(resources: Resources, color: Int): BitmapDrawable =
  BitmapDrawable(resources, this.getBitmap().tint(color)).apply { bounds = this@tintedBitmapDrawable.bounds }

fun Bitmap.rect(): Rect = Rect(0, 0, width, height)
