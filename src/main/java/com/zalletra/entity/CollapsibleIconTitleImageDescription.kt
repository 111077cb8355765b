/*
 * A vertical collapsible row with a title, an optional leading icon and a details area made of a
 * description, an image gallery and a link. Each setter of description, multimedia and url records
 * whether its part has content and then calls setDisplaysDetails, which shows the expand arrow
 * only when at least one part does. setDetailsVisible shows or hides the expandable view and sets
 * the arrow's selected state to match. The icon, multimedia and setDetailsVisible methods return
 * this, so calls can be chained.
 */
package com.zalletra.entity

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.MSDrawable
import com.renleren.common.utils.UIL
import com.renleren.common.utils.UrlUtils
import com.zalletra.R
import com.zalletra.app.BaseApp
import com.zalletra.common.Colorizer
import com.zalletra.ui.IconInCircle

import kotlinx.android.synthetic.main.facilities_item2.view.*

import kotlin.math.floor
import kotlin.math.roundToInt

class CollapsibleIconTitleImageDescription @JvmOverloads constructor (context: Context, attrs: AttributeSet?=null, defStyleAttr: Int=0) : LinearLayout(context, attrs, defStyleAttr) {

    private var hasDesc: Boolean = false
    private var hasMultimedia: Boolean = false
    private var hasUrl: Boolean = false

    var title: CharSequence?
        get() = title_view.text
        set(value) {
            title_view.text = value
        }

    var description: CharSequence?
        get() = description_view.text
            set(value) {
                // Null, empty or whitespace-only text leaves hasDesc false and hides
                // description_view, so that part does not count toward showing the arrow.
                hasDesc = value?.let(CharSequence::isNotBlank) ?: false
                if (value?.isNotBlank() ?: false) {
                    BaseApp.theme.setupBodyWithLinks(description_view, value)
                    description_view.visibility = View.VISIBLE
                } else {
                    description_view.visibility = View.GONE
                }
                setDisplaysDetails()
            }

    @JvmOverloads
    fun icon(url: String?, addCircle: Boolean = false): CollapsibleIconTitleImageDescription {
        if (url == null) return icon(null as Drawable?)
        // A null bitmap from UIL.getImage reaches icon(null), which leaves the current icon
        // unchanged instead of clearing it.
        return if (addCircle) icon(IconInCircle.iconInCircle(url, 40)) else icon(UIL.getImage(url)?.let { BitmapDrawable(resources, it) })
    }

    fun icon(drawable: Drawable?): CollapsibleIconTitleImageDescription {
        drawable?.let {
            // The target box is a 32 dp square converted to pixels; for example, a density of 2.0
            // gives 64 px.
            val intendedW = (32 * ImageUtils.getDensity()).roundToInt()

            val rectFit = with(drawable) { Rect(0, 0, intrinsicWidth, intrinsicHeight)}

            // The bounds are taken from rectFit after this call, and setCompoundDrawables draws
            // nothing sensible unless the drawable's bounds are already set.
            ImageUtils.scaleRectToFit(rectFit, Rect(0,0,intendedW,intendedW), false)
            drawable.setBounds(0, 0, rectFit.width(), rectFit.height())
            title_view.setCompoundDrawables(drawable, null, null, null)
        }

        return this
    }

    init {

        orientation = VERTICAL

        inflate(context, R.layout.facilities_item2, this)

        // In the layout editor preview, the theme, text colour and arrow drawable are skipped, and
        // only the inflated layout and gallery sizing apply.
        if (!isInEditMode) {
            BaseApp.theme.setupTitle(title_view)
            title_view.setTextColor(BaseApp.getColor(Colorizer.ColorTypes.MAIN_TEXT))

            // The arrow drawable is built with arrow_expand as its normal image and arrow_shrink
            // as its selected image, and isOpen switches between them.
            val arrow = MSDrawable(context)
                    .normalRes(R.drawable.arrow_expand)
                    .selectedRes(R.drawable.arrow_shrink)
                    .build()

            arrow_view.setColorFilter(BaseApp.theme.colorOverWhite())
            arrow_view.setImageDrawable(arrow)
        }

        gallery_plus.run {
            // The gallery spans the screen width with a 5:3 ratio; for example, a width of 1080 px
            // gives a height of floor(648.0) = 648 px.
            layoutParams = gallery_plus.layoutParams.apply {
                width = resources.displayMetrics.widthPixels
                height = floor(width * 3.0 / 5).toInt()
            }
            galleryView.scaleUp()
            hideIfEmpty = true
        }
    }

    /**
     * A null url becomes an empty list, so hasMultimedia is cleared and the gallery gets no urls.
     */
    fun multimedia(url: String? ) = multimedia(listOfNotNull(url))

    fun multimedia(urls: Collection<String>): CollapsibleIconTitleImageDescription {
        hasMultimedia = urls.isNotEmpty()
        gallery_plus.setupWithUrlList(urls)
        setDisplaysDetails()
        return this
    }

    fun url(url: String?) {
        val display = UrlUtils.simplifyUrlForDisplay(url)
        // hasUrl depends on the simplified display text, not the raw url, while the click handler
        // still opens the raw url.
        hasUrl = display?.isNotBlank() ?: false
        with(url_view) {
            if (hasUrl) {
                visibility = View.VISIBLE
                text = display
                setOnClickListener { UrlUtils.tryAll(context, url) }
            } else {
                // Clearing the text and click listener keeps an earlier link from staying active
                // after the url is removed.
                visibility = View.GONE
                text = null
                setOnClickListener(null)
            }
        }
        setDisplaysDetails()
    }

    private fun setDisplaysDetails() {
        arrow_view.visibility = if (hasDesc || hasMultimedia || hasUrl) View.VISIBLE else View.GONE
    }

    private fun isOpen(isOpen: Boolean) {
        arrow_view.isSelected = isOpen
    }

    /**
     * Opening the details marks the arrow as selected, so it shows its shrink image; closing shows
     * the expand image again.
     */
    fun setDetailsVisible(detailsVisible: Boolean): CollapsibleIconTitleImageDescription {
        expandable.visibility = if (detailsVisible) View.VISIBLE else View.GONE
        isOpen(detailsVisible)
        return this
    }
}
