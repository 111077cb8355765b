/*
 * A vertical list card that inflates generic_list_item into itself and exposes setters that fill
 * its title, body text, URL, image gallery and booking button. Every setter looks up its child
 * view by id on each call, so the setters can be called in any order and called again on the same
 * item. setText and setImages collapse their view on blank or empty input and make it visible
 * again otherwise. Theme styling and the white background are applied once, at construction.
 */
package com.zalletra.screens

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.renleren.common.extensions.setGone
import com.renleren.common.utils.setTextOrHide
import com.renleren.common.utils.setUrlOrHideView
import com.renleren.common.widgets.GalleryPlus
import com.zalletra.R
import com.zalletra.app.BaseApp
import com.zalletra.common.Colorizer
import com.zalletra.requests.BookingUiHelper
import pt.beware.RouteCore.Requestable

class GenericListItem : LinearLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    init {
        // With attachToRoot true, the layout's children become direct children of this view. The
        // init block runs after whichever of the three constructors is used.
        LayoutInflater.from(context).inflate(R.layout.generic_list_item, this, true)

        orientation = VERTICAL

        val theme = BaseApp.theme
        theme.setupTitle(findViewById<TextView>(R.id.title))
        findViewById<TextView>(com.zalletra.R.id.url_view).setTextColor(BaseApp.getColor(Colorizer.ColorTypes.MAIN_TEXT))

        setBackgroundColor(Color.WHITE)

        val gallery = findViewById<GalleryPlus>(com.zalletra.R.id.gallery_view)
        gallery.galleryView.scaleUp()
    }

    fun setTitle(title: String?) {
        findViewById<TextView>(com.zalletra.R.id.title).setTextOrHide(title)
    }

    fun setText(text: String?, linkClickListener: ((String) -> Unit)? = null) {
        // Whitespace-only text counts as blank and hides the body. Non-blank text sets the body
        // back to VISIBLE, so a reused item can switch between the two states.
        if (text.isNullOrBlank()) {
            findViewById<TextView>(R.id.text).setGone(true)
        } else {
            findViewById<TextView>(R.id.text).visibility = View.VISIBLE
            BaseApp.theme.setupBodyWithLinks(findViewById<TextView>(R.id.text), text, linkClickListener)
        }
    }

    fun setUrl(url: String?) {
        setUrlOrHideView(url, findViewById<TextView>(com.zalletra.R.id.url_view))
    }

    fun setImage(image: String?) {
        // A single image becomes a one-element list, and null stays null so that setImages hides
        // the gallery.
        setImages(if (image != null) listOf(image) else null)
    }

    fun setImages(images: List<String>?) {
        if (images == null || images.isEmpty()) {
            findViewById<GalleryPlus>(com.zalletra.R.id.gallery_view).setGone(true)
        } else {
            // The cast throws ClassCastException if the item was created with a context that is
            // not an Activity, such as the application context.
            findViewById<GalleryPlus>(com.zalletra.R.id.gallery_view).setupWithZoomForUrls(images.orEmpty(), context as Activity)
            findViewById<GalleryPlus>(com.zalletra.R.id.gallery_view).visibility = View.VISIBLE
        }
    }

    fun setBookable(content: Requestable, label: String) {
        BaseApp.theme.setColorsOnButtonOverWhite(findViewById<Button>(com.zalletra.R.id.book_btn))
        findViewById<Button>(com.zalletra.R.id.book_btn).visibility = View.VISIBLE
        // The button is coloured and shown before BookingUiHelper wires it to the content and
        // label. Nothing here hides it again.
        BookingUiHelper(context).initBookingButton(findViewById<Button>(com.zalletra.R.id.book_btn), content, label)
    }

}
