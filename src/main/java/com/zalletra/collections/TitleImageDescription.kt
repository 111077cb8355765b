/*
 * A compound view that shows a themed title, an optional image and a body with links, inflated
 * from its own layout. The constructor sets a vertical layout, top padding and side margins on
 * each inflated child, and bind fills in the content.
 */
package com.zalletra.collections

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.renleren.common.extensions.gone
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.UIL
import com.zalletra.R
import com.zalletra.app.BaseApp
import kotlinx.android.synthetic.main.title_rounded_image_description.view.*
import kotlin.jvm.JvmOverloads
import kotlin.math.roundToInt

public class TitleImageDescription @JvmOverloads constructor(context: Context,
                                                            attrs: AttributeSet? = null,
                                                            defStyleAttr: Int = 0
) :
        LinearLayout(context, attrs, defStyleAttr) {

    private val hMargin = context.resources.getDimensionPixelOffset(R.dimen.activity_horizontal_margin)

    init {
        orientation = LinearLayout.VERTICAL

        // Converts 20 density-independent units to pixels, so a density of 2.0 gives 40; only the
        // top padding changes.
        val roundToInt = (20 * ImageUtils.getDensity()).roundToInt()
        setPadding(paddingLeft, roundToInt, paddingRight, paddingBottom)

        LayoutInflater.from(context).inflate(R.layout.title_rounded_image_description, this, true)

        // Runs after inflate so each child from the layout gets the side margins; the cast throws
        // if any child lacks LinearLayout params.
        for (i : Int in 0..childCount - 1) {
            val childAt = getChildAt(i)
            val params = childAt.layoutParams as LinearLayout.LayoutParams

            params.let {
                it.leftMargin = hMargin
                it.rightMargin = hMargin
            }
        }

        title.apply {
            val theme = BaseApp.theme
            theme.setupTitle(this)
        }
    }

    fun bind(title: String, imageUrl : String?, body: String) {
        this.title.let {it.setText(title);}
        // A null URL hides the image; otherwise the image is made visible again, because an
        // earlier bind may have hidden it.
        if (imageUrl == null) {
            image.gone()
        } else {
            image.visibility = View.VISIBLE
            UIL.displayImage(imageUrl, image)
        }

        text.apply {
            val theme = BaseApp.theme
            theme.setupBodyWithLinks(this, body)
        }
    }
}
