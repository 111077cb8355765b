/*
 * Couples an image, a localization code for the label and a click action, and binds all three onto
 * an ImageButton.
 */
package com.zalletra.common

import android.content.Context
import android.support.annotation.DrawableRes
import android.widget.ImageButton
import android.widget.ImageView
import com.renleren.common.utils.Image
import com.zalletra.app.BaseApp
import pt.beware.common.Localization

data class UIButton(
        val image: Image,
        val labelCode: String,
        val action: (Context) -> Unit
) {

    /**
     * Tints the drawable with the theme's nav bar text color.
     */
    constructor(@DrawableRes iconRes: Int, labelCode: String, action: (Context) -> Unit) :
            this(Image.res(iconRes).tint(BaseApp.theme.getNavBarTextColor()), labelCode, action)

    fun setOnButton(buttonView: ImageButton, additionalAction: (() -> Unit)? = null) {
        image.placeOn(buttonView, ImageView.ScaleType.FIT_CENTER)
        buttonView.contentDescription = Localization.tf(labelCode)
        // A click first runs action with the view's context, then the optional extra callback.
        buttonView.setOnClickListener { action(it.context); additionalAction?.invoke() }
    }
}
