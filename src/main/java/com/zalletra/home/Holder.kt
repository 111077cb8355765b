/*
 * Binds one home-menu row: the constructor finds and styles its views and stores the holder as the
 * row's tag for reuse. setup fills the name and background, then the optional header, whose icon
 * loads asynchronously with this holder as listener. headerIconUrl remembers the last requested
 * icon, and onLoadingComplete applies a bitmap only when its URI matches, so a recycled row never
 * shows an icon fetched for an earlier item.
 */
package com.zalletra.home

import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.support.v4.content.res.ResourcesCompat
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.UIL
import com.zalletra.R
import com.zalletra.app.BaseApp
import com.zalletra.common.Colorizer
import com.zalletra.services.Entity
import com.zalletra.ui.ShadeHelpers
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
import kotlin.math.roundToInt

internal class Holder(viewGroup: ViewGroup) : SimpleImageLoadingListener() {
    var name: TextView
    var background: ImageView
    var selectorView: View
    var header: TextView
    private var headerIconUrl: String? = null

    init {
        var view = viewGroup.findViewById<TextView>(R.id.itemName)
        view.setTextColor(BaseApp.theme.colorOverImage())
        view.textSize = 20f
        // Requires Entity.getEntity() to be non-null before any row is built, or the !! throws.
        // The shade's strength comes from the entity's opacityLevel.
        view.background = ShadeHelpers.shadeDrawableLR(Entity.getEntity()!!.opacityLevel, 1f, .75f, 0f) as Drawable
        name = view

        background = viewGroup.findViewById<ImageView>(R.id.background_view)

        selectorView = viewGroup.findViewById(R.id.selectorView)

        view = viewGroup.findViewById<TextView>(R.id.header).also {
            it.setTextColor(BaseApp.getColor(Colorizer.ColorTypes.MAIN_TEXT))
            name.typeface = ResourcesCompat.getFont(name.context, R.font.opensanssemibold)
        }
        header = view

        // HomeAdapter reads this tag back from convertView to reuse the holder without looking the
        // views up again.
        viewGroup.tag = this
    }

    private fun setHeader(headerText: String?, iconUrl: String?) {
        if (headerText.isNullOrBlank()) {
            // Clearing headerIconUrl makes onLoadingComplete ignore any icon still loading for
            // this row.
            header.visibility = View.GONE
            headerIconUrl = null
        } else {
            this.header.apply {
                visibility = View.VISIBLE
                text = headerText
            }
            if (iconUrl == null) {
                header.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                headerIconUrl = null
            } else {
                // The URI is stored before loading so onLoadingComplete can compare it with the
                // URI it receives. Any previous icon stays visible until the new one arrives.
                headerIconUrl = UIL.getUri(iconUrl)
                UIL.load(headerIconUrl, 0, 0, this)
            }
        }
    }

    override fun onLoadingComplete(imageUri: String, view: View?, loadedImage: Bitmap) {

        if (CodeUtils.equals(headerIconUrl, imageUri)) {
            header.apply {
                val drawable = BitmapDrawable(resources, loadedImage)
                val size = HEADER_ICON_SIZE
                // Fits the bitmap's intrinsic bounds into a HEADER_ICON_SIZE square and sets them
                // on the drawable, because setCompoundDrawables draws with the bounds already set.
                val rect = Rect(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                ImageUtils.scaleRectToFit(rect, Rect(0, 0, size, size), false)
                drawable.setBounds(0, 0, rect.width(), rect.height())
                drawable.setColorFilter(BaseApp.getColor(Colorizer.ColorTypes.MAIN_TEXT), PorterDuff.Mode.SRC_ATOP)
                this.setCompoundDrawables(drawable, null, null, null)
            }
        }
    }

    fun setup(item: HomeMenuItem) {
        name.text = (item.name)
        // imageUrl takes precedence over imageRes. When imageRes is 0 or there is no image at all,
        // the view is cleared so a recycled row does not keep the previous picture.
        if (item.imageUrl != null) {
            UIL.displayImage(item.imageUrl!!, background)
        } else if (item.imageRes != null) {
            if (item.imageRes == 0) {
                background.setImageDrawable(null)
            } else background.setImageResource(item.imageRes!!)
        } else background.setImageDrawable(null)
        setHeader(item.headerText, item.headerIcon)
    }

    companion object {
        /**
         * Converts 15 dp to pixels. For example, a density of 1.5 gives 22.5, which roundToInt
         * turns into 23.
         */
        internal val HEADER_ICON_SIZE = (15 * ImageUtils.getDensity()).roundToInt()
    }


}
