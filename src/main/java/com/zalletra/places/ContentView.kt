/*
 * A vertical card that inflates a title, image and description layout and lets callers fill each
 * part on its own. The title's color and semibold font are set once at construction. The image,
 * title text and description can each be updated afterward in any order.
 */
package com.zalletra.places

import android.content.Context
import android.graphics.Color
import android.support.v4.content.res.ResourcesCompat
import android.widget.LinearLayout
import com.renleren.common.utils.UIL
import com.zalletra.R
import com.zalletra.app.BaseApp
import com.zalletra.common.Colorizer.ColorTypes.MAIN_TEXT
import kotlinx.android.synthetic.main.title_rounded_image_description.view.*

class ContentView(context: Context) : LinearLayout(context) {

	init {
		orientation = VERTICAL
		inflate(context, R.layout.title_rounded_image_description, this)

		// Edit-mode previews use plain red in place of the themed text color.
		title.setTextColor(if (isInEditMode) Color.RED else BaseApp.getColor(MAIN_TEXT))
		title.typeface = ResourcesCompat.getFont(title.context, R.font.opensanssemibold)
	}

	fun setImage(url: String?) {
		// A null URL clears any previously shown image rather than leaving it in place.
		if (url != null)
			UIL.displayImage(url, image)
		else
			image.setImageDrawable(null)
	}

	fun setTitle(title: String) {
		this.title.text = title
	}

	fun setDescription(description: String) {
		BaseApp.theme.setupBody(text, description)
	}
}
