/*
 * A compact list cell that inflates its own layout, shows a styled title, displays the first image
 * URL or a gray placeholder, and wires a booking button. The image and title views are resolved
 * lazily, so they only work after the init block has inflated the layout. Click listeners go to an
 * inner selector view, not to the row itself.
 */
package com.zalletra.screens

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.res.ResourcesCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.renleren.common.utils.Image
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.setTextOrHide
import com.zalletra.R
import com.zalletra.app.BaseApp
import com.zalletra.places.BookIcon
import com.zalletra.requests.BookingUiHelper
import com.zalletra.ui.ShadeHelpers
import kotlin.jvm.JvmOverloads
import kotlin.math.roundToInt
import pt.beware.RouteCore.Requestable

class GenericCompactListItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Lazy lookup: the first access must come after the inflate call in init, or it finds nothing.
     */
    internal val gallery by lazy { findViewById<ImageView>(R.id.image) }
    internal val titleView by lazy { findViewById<TextView>(R.id.title) }

    init {
        // Converts 5 dp to pixels, so a density of 2.0 gives 10 px of top and bottom padding.
        val padding = (5 * ImageUtils.getDensity()).roundToInt()
        setPadding(paddingLeft, padding, paddingRight, padding)
        LayoutInflater.from(context).inflate(R.layout.simple_content_cell, this, true)
        titleView.typeface = ResourcesCompat.getFont(titleView.context, R.font.opensanssemibold)
        titleView.setTextColor(BaseApp.theme.colorOverImage())
        setBackgroundColor(Color.WHITE)
        findViewById<View>(R.id.shadow).background = ShadeHelpers.getTopBottomShadow()
        gallery.scaleType = ImageView.ScaleType.CENTER_CROP
    }

    fun setTitle(title: String?) {
        titleView.setTextOrHide(title)
    }

    fun setImage(image: String?) {
        // A null URL becomes a null list, so setImages shows the gray placeholder.
        val images = if (image == null) null else listOf(image)
        setImages(images)
    }

    fun setImages(images: List<String>?) {
        if (images.orEmpty().isNotEmpty()) {
            // The list is non-null here because the check above passes only for a non-empty list;
            // only the first URL is shown.
            Image.url(images!![0]).placeOn(gallery)
        } else  {
            gallery.setImageDrawable(ColorDrawable(Color.GRAY))
        }
    }

    fun setBookable(requestable: Requestable) {
        val findViewById = findViewById<BookIcon>(R.id.book_btn)
        BookingUiHelper.initBookingButton(findViewById, requestable)
    }

    /**
     * Sets the listener on the selector child, so the root layout itself keeps no click listener.
     */
    override fun setOnClickListener(listener: View.OnClickListener?) {
        findViewById<View>(R.id.selectorView).setOnClickListener(listener)
    }
}
