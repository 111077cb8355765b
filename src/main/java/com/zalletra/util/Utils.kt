/*
 * View helpers: they set a blurred location image on an ImageView, toggle elevation, give unit
 * systems localized labels, and place icons as left compound drawables beside text. When an image
 * is cached it is applied at once; otherwise it loads asynchronously and is applied in the
 * loader's completion callback. setIconText holds back text updates until a needed icon has
 * loaded, so text and icon appear together.
 */
@file:JvmName("Utils")

package com.zalletra.util

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.view.ViewCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import bolts.Task
import com.renleren.common.utils.AnimationUtils
import com.renleren.common.utils.CompoundPlacement
import com.renleren.common.utils.Image
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.UIL
import com.renleren.common.utils.UnitUtils
import com.zalletra.common.ImageCache
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
import kotlin.math.roundToInt
import pt.beware.common.Localization

fun setBlurredLocationImageOnView(imageView: ImageView) {

    imageView.scaleType = ImageView.ScaleType.CENTER_CROP

    // A cached bitmap is set at once with no animation. Otherwise the image is loaded and
    // cross-faded in over 1000 ms on the UI-thread executor.
    val cachedBlurredLocationImage = ImageCache.instance.getCachedBlurredLocationImage()
    if (cachedBlurredLocationImage != null) {

        imageView.setImageBitmap(cachedBlurredLocationImage)

    } else {
        ImageCache.instance.getBlurredLocationImage(imageView.context).onSuccess({ task ->
            AnimationUtils.setImageBitmapWithXFade(imageView, task.result, 1000)
            // Bolts continuations must return a value, and nothing uses this result.
            null
        }, Task.UI_THREAD_EXECUTOR)
    }
}

@JvmOverloads
fun View?.setElevation(set: Boolean, value: Int = (6 * ImageUtils.getDensity()).roundToInt()) {
    if (this != null) {
        ViewCompat.setElevation(this, if (set) value.toFloat() else 0F)
    }
}

/**
 * Any enum constant other than METRIC or IMPERIAL throws UnsupportedOperationException.
 */
fun UnitUtils.System.translated(): String {
    return when (this) {
        UnitUtils.System.METRIC -> Localization.tf("Label_wdaa_metric")
        UnitUtils.System.IMPERIAL -> Localization.tf("Label_wdaa_imperial")
        else -> throw UnsupportedOperationException("Not implemented")
    }
}

fun setIconText(view: TextView, text: String, url: String?, color: Int, typeface: Int?) {

    fun setTextStuff() {
        view.visibility = View.VISIBLE
        view.text = text
        view.setTextColor(color)
        if (typeface != null) {
            view.typeface = ResourcesCompat.getFont(view.context, typeface)
        }
    }

    // The icon is fetched only when the view has no left drawable yet and a URL is given. Only
    // onLoadingComplete is overridden, so the text is applied only once the image loads.
    if (view.compoundDrawables[0] == null && url != null) {

        UIL.load(url, 0, 0, object : SimpleImageLoadingListener() {
            override fun onLoadingComplete(imageUri: String, v: View, loadedImage: Bitmap) {

                val res = view.resources
                var drawable: Drawable = BitmapDrawable(res, loadedImage)
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)

                // The intrinsic rect and a 20×12 dp box go to ImageUtils.scaleRectToFit, and the
                // resulting width and height become the drawable bounds, which
                // setCompoundDrawables needs.
                val maxWidth = (20 * ImageUtils.getDensity()).roundToInt()
                val maxHeight = (12 * ImageUtils.getDensity()).roundToInt()

                val rect = Rect(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                ImageUtils.scaleRectToFit(rect, Rect(0, 0, maxWidth, maxHeight), false)
                drawable.setBounds(0, 0, rect.width(), rect.height())

                view.setCompoundDrawables(drawable, null, null, null)
                setTextStuff()
            }
        })

    } else {
        // A null URL clears every compound drawable; a view that already has a left icon keeps it,
        // and only the text is updated.
        if (url == null) view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        setTextStuff()
    }
}

/**
 * A null color becomes a Color.TRANSPARENT tint, and a null URL removes all four compound
 * drawables.
 */
fun displayLeftCompoundDrawable(url: String?, maxWidth: Int, maxHeight: Int, view: TextView, color: Int?) {
    if (url != null) {
        Image.url(url).apply {
            crop = false
            this.maxWidth = maxWidth
            this.maxHeight = maxHeight
        }.tint(color ?: Color.TRANSPARENT).placeOn(view, CompoundPlacement.LEFT)
    } else {
        view.setCompoundDrawables(null, null, null, null)
    }
}
