/*
 * Shows the "Top" badge: a centred text label with a generic category icon on its left, drawn in
 * the theme's colour over images and the regular font. In the layout editor it uses white and the
 * literal text "Top" instead of BaseApp and Localization.
 */
package com.zalletra.places

import android.content.Context
import android.graphics.Color
import android.support.v4.content.res.ResourcesCompat
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

import com.renleren.common.utils.CompoundPlacement
import com.renleren.common.utils.Image
import com.renleren.common.utils.ImageUtils
import com.zalletra.R
import com.zalletra.app.BaseApp

import kotlin.math.roundToInt

import pt.beware.common.Localization

class TopIcon(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    init {
        gravity = Gravity.CENTER
        val image = Image.icon(R.drawable.cat_genericos)
        // Caps the icon at 15dp square, which is 30px at density 2. It is cropped with no clip
        // path and placed as the left compound drawable.
        val size = (15 * ImageUtils.getDensity()).roundToInt()
        image.crop = false
        image.maxWidth = size
        image.maxHeight = size
        image.crop = true
        image.clipPathForCrop = null
        image.placeOn(this, CompoundPlacement.LEFT)

        setTextColor(if (isInEditMode) Color.WHITE else BaseApp.theme.colorOverImage())
        typeface = ResourcesCompat.getFont(context, R.font.opensansregular)
        textSize = 14f
        if (isInEditMode) {
            text = "Top"
        } else {
            // Looks up the localized label with "Top" as the fallback and capitalizes its first
            // letter. The 5dp gap between icon and text is set only outside edit mode.
            text = Localization.tf("Label_wdaa_contents_top", "Top").capitalize()
            compoundDrawablePadding = (5 * ImageUtils.getDensity()).roundToInt()
        }
    }
}
