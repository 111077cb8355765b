/*
 * Builds an image from exactly one source (URL, file, resource, bitmap, color or drawable),
 * configures it through chained setters for sizing, cropping, blur, tint and color filter, and
 * places it on a view asynchronously. placeOn stores the view's context, shows a transparent
 * placeholder, then runs loadDrawable followed by processDrawable as a Bolts task chain and hands
 * the result to the view on the UI thread, optionally cross-fading. The setters only mutate fields
 * that processing reads when the task runs, so configuration should finish before placeOn is
 * called.
 */
package com.renleren.common.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.PathShape
import android.os.SystemClock
import android.support.annotation.ColorInt
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import bolts.Task

import com.renleren.common.BlurBuilder
import com.renleren.common.extensions.scaleCenterCrop

import java.io.File

/**
 * Only one of the source parameters is non-null for any factory-built instance; context may arrive
 * from a factory or later from placeOn.
 */
class Image private constructor(
        private val url: String?,
        private val res: Int?,
        private val bitmap: Bitmap?,
        @ColorInt val color: Int?,
        private val drawable: Drawable?,
        private val file: File?,
        private var context: Context?
) {

    // Resizing
    var maxWidth: Int? = null
    var maxHeight: Int? = null
    /**
     * When true, processing scales and center-crops BitmapDrawables to exactly maxWidth by
     * maxHeight instead of fitting within them.
     */
    var crop: Boolean = false

    // Transition
    var xFade = false

    /**
     * Used as the crop mask for bitmaps, or as a solid shape outline when the source is a color.
     */
    var clipPathForCrop: Path? = null

    // Post-processing
    var blur = false
    /**
     * TRANSPARENT means no tint; a null tint also skips tinting, because the takeIf check passes
     * null through and the following let is skipped.
     */
    @ColorInt var tint: Int? = Color.TRANSPARENT
    var colorFilter: ColorFilter? = null

    companion object {
        val TRANSPARENT_DRAWABLE = ColorDrawable(Color.TRANSPARENT)

        /**
         * The fade flag defaults to the negation of UIL.isDiskCached(url), so the default depends
         * on that call at construction time.
         */
        @JvmStatic @JvmOverloads fun url(url: String, fade: Boolean = !UIL.isDiskCached(url)) = Image(url, null, null, null, null, null, null).apply { xFade = fade }
        @JvmStatic fun bitmap(bitmap: Bitmap) = Image(null, null, bitmap, null, null, null, null)
        @JvmStatic fun color(@ColorInt color: Int) = Image(null, null, null, color, null, null, null)
        @JvmStatic fun drawable(drawable: Drawable) = Image(null, null, null, null, drawable, null, null)
        @JvmStatic fun res(res: Int) = Image(null, res, null, null, null, null, null)
        @JvmStatic fun res(context: Context? = null, res: Int) = Image(null, res, null, null, null, null, context)
        @JvmStatic fun icon(res: Int) = Image(null, res, null, null, null, null, null)
        @JvmStatic fun icon(context: Context? = null, res: Int) = Image(null, res, null, null, null, null, context)
        @JvmStatic fun file(file: File) = Image(null, null, null, null, null, file, null)
    }

    fun colorFilter(colorFilter: ColorFilter?): Image {
        this.colorFilter = colorFilter
        return this
    }

    fun tint(tint: Int? = Color.TRANSPARENT): Image {
        this.tint = tint
        return this
    }

    fun blur(): Image {
        blur = true; return this
    }

    /**
     * Sets both limits and enables cropping; the clip path replaces any earlier one, including
     * with null.
     */
    fun cropTo(width: Int, height: Int, clipPath: Path? = null): Image {
        crop = false
        maxWidth = width
        maxHeight = height
        crop = true
        clipPathForCrop = clipPath
        return this
    }

    /**
     * Turns cropping off, so the image is fitted within the limits rather than cropped.
     */
    fun maxSize(maxWidth: Int, maxHeight: Int): Image {
        crop = false
        this.maxWidth = maxWidth
        this.maxHeight = maxHeight
        return this
    }

    /**
     * Sources are checked in a fixed order (drawable, bitmap, res, color, then file or url), and
     * only the file or url branch is truly asynchronous; the others complete immediately.
     */
    private fun loadDrawable(): Task<Drawable> =
            when {
                drawable != null -> Task.forResult(drawable)
                bitmap != null -> Task.forResult(BitmapDrawable(context!!.resources, bitmap)!!)
                res != null -> Task.forResult(ContextCompat.getDrawable(context!!, res) ?: throw IllegalStateException("Failed to get drawable!"))
                color != null -> Task.forResult(ColorDrawable(color)!!)
                // A URL takes precedence over a file, and a missing limit is passed on as -1.
                file != null || url != null -> UIL.loadTask(url ?: UIL.getUri(file!!), maxWidth ?: -1, maxHeight ?: -1).onSuccess({ BitmapDrawable(context!!.resources, it.result as Bitmap) })
                else -> throw IllegalStateException("uh?")
            }

    /**
     * Blur is applied before cropping or tinting, so tint and color filter act on the blurred
     * pixels.
     */
    private fun processDrawable(drawable: Drawable): Drawable {
        val maxWidth = maxWidth
        val maxHeight = maxHeight
        if (crop && drawable is BitmapDrawable && maxWidth != null && maxHeight != null) {
            val bitmap = if (blur)
                BlurBuilder.blur(context!!, drawable.bitmap)
            else
                drawable.bitmap
            return BitmapDrawable(context!!.resources,
                    bitmap.scaleCenterCrop(maxWidth, maxHeight, clipPathForCrop))
                    .apply {
                        setBounds(0, 0, maxWidth, maxHeight)
                        // mutate() is called before tinting so the color filter is applied to a
                        // mutated drawable rather than directly to the original.
                        tint.takeIf { it != Color.TRANSPARENT }?.let { this.mutate().setColorFilter(it, PorterDuff.Mode.SRC_ATOP) }
                        this@Image.colorFilter?.let { this.colorFilter = it }
                    }
        } else {
            val drawable1 = if (drawable is BitmapDrawable && blur)
                BitmapDrawable(context!!.resources, BlurBuilder.blur(context!!, drawable.bitmap))
            else drawable
            tint.takeIf { it != Color.TRANSPARENT }?.let { drawable1.mutate().setColorFilter(it, PorterDuff.Mode.SRC_ATOP) }
            // A color source with a clip path becomes a ShapeDrawable filled with that color,
            // sized to the limits.
            if (clipPathForCrop != null && (drawable1 is ColorDrawable) && maxWidth != null && maxHeight != null) {
                val shapeDrawable = ShapeDrawable(PathShape(clipPathForCrop!!, maxWidth.toFloat(), maxHeight.toFloat()))
                shapeDrawable.setBounds(0, 0, maxWidth, maxHeight)
                shapeDrawable.paint.color = (drawable1 as ColorDrawable).color
                colorFilter?.let { shapeDrawable.colorFilter = colorFilter }
                return shapeDrawable
            }

            if (drawable1 is ColorDrawable && maxWidth != null && maxHeight != null) {       // Color Drawables
                drawable1.setBounds(0, 0, maxWidth, maxHeight)

            } else if (maxWidth == null && maxHeight == null) {                // Use intrinsic dimensions

                drawable1.setBounds(0, 0, drawable1.intrinsicWidth,
                        drawable1.intrinsicHeight)

            } else {                                                           // Fit within given dimensions

                // A missing limit becomes Int.MAX_VALUE; for example maxWidth 100 with no
                // maxHeight gives a 100 by MAX_VALUE target box.
                val w = maxWidth ?: Int.MAX_VALUE
                val h = maxHeight ?: Int.MAX_VALUE

                val s = Rect(0, 0, drawable1.intrinsicWidth, drawable1.intrinsicHeight)

                ImageUtils.scaleRectToFit(s, Rect(0, 0, w, h), false)

                // Bounds are read from s after ImageUtils.scaleRectToFit has been called on it.
                drawable1.setBounds(0, 0, s.width(), s.height())
            }

            colorFilter?.let { drawable1.colorFilter = colorFilter }
            return drawable1
        }
    }

    private fun processedDrawable(): Task<Drawable> {
        val task = loadDrawable()
        // Blurring is done off the calling thread
        return if (blur)
            // Blurring runs on Bolts' background executor; other processing runs as a plain
            // onSuccess continuation.
            task.onSuccess({ processDrawable(it.result) }, Task.BACKGROUND_EXECUTOR)
        else
            task.onSuccess { processDrawable(it.result) }
    }

    fun placeOnBackground(view: View): Task<Unit> = placeOn(view.context, PlacementFunctions.BackgroundOfView(view))

    @JvmOverloads
    fun placeOn(view: ImageView, scaleType: ImageView.ScaleType? = null): Task<Unit> = placeOn(view.context, PlacementFunctions.ImageOfImageView(view, scaleType))

    fun placeOn(view: TextView, placement: CompoundPlacement): Task<Unit> = placeOn(view.context, PlacementFunctions.CompoundOfTextView(view, placement))

    /**
     * When true, placeOn always installs a transparent placeholder, even if the view already shows
     * a drawable.
     */
    var replaceWithPlaceholderDrawable = true

    /* Use square drawables
    */
    fun square(maxSide: Int): Image {
        crop = false
        maxWidth = maxSide
        maxHeight = maxSide
        crop = true
        clipPathForCrop = null
        return this
    }

    private fun placeOn(ctx: Context, delegate: PlacementFunctions.DrawableDelegate): Task<Unit> {
        // Stored before loading starts because the load and process steps dereference context.
        context = ctx

        if (delegate.drawable == null || replaceWithPlaceholderDrawable) {
            val drawable = ColorDrawable(Color.TRANSPARENT)
            // Sizing the placeholder to the limits lets the view lay out at its final size before
            // the image arrives.
            if (maxWidth != null && maxHeight != null) {
                drawable.setBounds(0, 0, maxWidth!!, maxHeight!!)
            }
            delegate.drawable = drawable
        }

        val startTime = SystemClock.uptimeMillis()
        val drawableSetter = object {
            fun process(drawable: Drawable) {
                // Results arriving almost immediately skip the cross-fade
                val fast = (SystemClock.uptimeMillis() - startTime) < 10
                if (xFade && fast) {
                    delegate.drawable = drawable
                } else if (xFade) {
                    PlacementFunctions.XFade(delegate).setDrawable(drawable)
                } else {
                    delegate.drawable = drawable
                }
            }
        }
        // The final assignment runs on the UI thread because it touches the view.
        return processedDrawable()
                .onSuccess({ drawableSetter.process(it.result as Drawable) }, Task.UI_THREAD_EXECUTOR)
    }
}
