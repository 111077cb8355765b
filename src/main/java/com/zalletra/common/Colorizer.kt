/*
 * Declares the named color roles used for theming, and a lookup that returns the color for a role.
 */
package com.zalletra.common

import android.support.annotation.ColorInt

interface Colorizer {
	
	enum class ColorTypes {
		MAIN_COLOR,
		SUBTITLE_COLOR,
		TITLE_COLOR,
		MAIN_TEXT,
		BACKGROUND,
		SECONDARY,
		INACTIVE_COLOR
	}
	
	@ColorInt fun getColor(type: ColorTypes): Int
}
