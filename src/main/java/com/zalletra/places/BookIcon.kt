/*
 * Shows a small rounded label with a localized booking text, sized and padded by screen density
 * and coloured from the app theme.
 */
package com.zalletra.places

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.AppCompatTextView
import com.renleren.common.shapes.ShapeUtils
import com.renleren.common.utils.ImageUtils
import com.zalletra.R
import com.zalletra.app.BaseApp
import pt.beware.common.Localization
import kotlin.math.roundToInt

class BookIcon @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : AppCompatTextView(context, attrs, defStyle) {

    init {
        gravity = Gravity.CENTER

        // Horizontal padding only; for example, 5 × 3.0 density gives 15 px on each side.
        val padding = (5 * ImageUtils.getDensity()).roundToInt()
        setPadding(padding, 0, padding, 0)

        typeface = ResourcesCompat.getFont(context, R.font.opensansregular)
        textSize = 12f

        // In the layout editor, fixed white and black colours and literal text are used instead of
        // the theme and Localization lookups.
        if(isInEditMode) {
            text = "Book"
            // The corner radius is 3 density units, which is 9 px at density 3.
            background = ShapeUtils.makeRoundRectDrawable(r = (3 * ImageUtils.getDensity()).roundToInt(), color = Color.WHITE)
            setTextColor(Color.BLACK)
        } else {
            text = Localization.tf("Label_wdaa_request_book", "Book")
            setTextColor(BaseApp.theme.colorOverColorOverImage())
            background = ShapeUtils.makeRoundRectDrawable(r = (3 * ImageUtils.getDensity()).roundToInt(), color = BaseApp.theme.colorOverImage())

        }
    }

}
