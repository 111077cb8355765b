/*
 * Supplies the app's concrete theme, with colors taken from BaseApp's color roles. A nav bar ratio
 * from 0 to 1 fades the bar's background in, while its title and icons blend from white to the nav
 * text color. Buttons get a rounded background that reacts to state, with a disabled color derived
 * from the normal one. Default padding is added only where the caller set none.
 */
package com.zalletra.common

import android.content.Context
import android.graphics.Color
import android.support.annotation.ColorInt
import android.support.v4.content.res.ResourcesCompat
import android.view.View
import android.widget.TextView

import com.renleren.common.BaseDatabase
import com.renleren.common.shapes.ShapeUtils
import com.renleren.common.utils.HSVColor
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.MSDrawable
import com.renleren.common.widgets.NavBar2
import com.github.ksoichiro.android.observablescrollview.ScrollUtils
import com.zalletra.app.BaseApp
import com.zalletra.app.NavBar
import com.zalletra.services.ConfigurationManager

import kotlin.math.roundToInt

class EntityThemeImpl: EntityTheme() {
	override fun getNavBarBackgroundColor(): Int = BaseApp.getColor(Colorizer.ColorTypes.BACKGROUND)
	override fun getNavBarTextColor(): Int = BaseApp.getColor(Colorizer.ColorTypes.MAIN_COLOR)
	
	override fun changeNavBarColors(navBar: NavBar, ratio: Float): NavBar {
		// The background alpha follows ratio, so 0 leaves the bar transparent and 0.5 makes it
		// half opaque.
		navBar.setBackgroundColor(ScrollUtils.getColorWithAlpha(ratio, getNavBarBackgroundColor()))
		return changeForegroundNavBarColors(navBar, ratio)
	}
	
	override fun changeForegroundNavBarColors(navBar: NavBar, ratio: Float): NavBar {
		// At ratio 0 the foreground is pure white, and at 1 it is the nav text color.
		val color = ScrollUtils.mixColors(Color.WHITE, getNavBarTextColor(), ratio)
		val colorFilter = getColorFilter(color)
		navBar.titleView.setTextColor(color)
		navBar.backButton.colorFilter = colorFilter
		// Only a visible right button is tinted; a hidden one keeps its previous filter.
		navBar.rightButton.takeIf { it.visibility == View.VISIBLE }?.colorFilter = colorFilter
		navBar.conciergeView?.setActiveColor(color)
		return navBar
	}

    override fun colorOverWhite() = BaseApp.getColor(Colorizer.ColorTypes.SECONDARY)

	override fun colorOverColorOverWhite() = Color.WHITE

	override fun <T: TextView> setColorsOnButtonOverWhite(btn: T): T = setColorsOnButton(btn, colorOverWhite(), colorOverColorOverWhite())

	override fun <T: TextView> setColorsOnButton(btn: T, @ColorInt background: Int, @ColorInt textColor: Int): T {
		btn.setTextColor(textColor)
		// The corner radius is 5 dp rounded to pixels, e.g. 13 at density 2.625.
		MSDrawable(btn.resources)
			.icon(ShapeUtils.makeRoundRectShape((5 * ImageUtils.getDensity()).roundToInt()))
			.normalColor(background)
			.pressedColor()
			.disabledColor(HSVColor(background).apply { mul(2, 2.0); mul(1, 0.25) }.color())
			.asBackground(btn)

		// Padding is filled in per axis, and only when both sides of that axis are zero, so any
		// padding the caller set on that axis is kept. Horizontal padding becomes 10 dp and
		// vertical padding 5 dp.
		if (btn.paddingLeft == 0 && btn.paddingRight == 0) {
			val v = (10 * ImageUtils.getDensity()).roundToInt()
			btn.setPadding(v, btn.paddingTop, v, btn.paddingBottom)
		}

		if (btn.paddingTop == 0 && btn.paddingBottom == 0) {
			val v = (5 * ImageUtils.getDensity()).roundToInt()
			btn.setPadding(btn.paddingLeft, v, btn.paddingRight, v)
		}

		return btn
	}

	override fun colorOverBackground() = BaseApp.getColor(Colorizer.ColorTypes.MAIN_COLOR)

	override fun colorOverColorOverBackground() = BaseApp.getColor(Colorizer.ColorTypes.BACKGROUND)

	override fun setColorsOnButtonOverBackground(btn: TextView): TextView
		= setColorsOnButton(btn, colorOverBackground(), colorOverColorOverBackground())

	override fun colorOverImage() = Color.WHITE

	/**
	 * Over images the button is white and its text uses the over-white color, the reverse of the
	 * over-white button.
	 */
	override fun colorOverColorOverImage() = colorOverWhite()

	override fun setColorsOnButtonOverImage(btn: TextView): TextView
		= setColorsOnButton(btn, colorOverImage(), colorOverColorOverImage())

	override fun updateGlobalStyles(context: Context) {
		// The !! throws if the bold font resource cannot be loaded.
		val typeface = ResourcesCompat.getFont(context, TYPEFACE_BOLD)!!
		NavBar2.defaultTypeface = typeface

		// The typeface is set every time. The colors and the back icon depend on the database
		// helper and the configuration, so they are set only once both are available.
		if (BaseDatabase.tryGetHelper() != null && ConfigurationManager.getConfiguration() != null) {
			NavBar2.defaultColor = BaseApp.theme.getNavBarBackgroundColor()
			NavBar2.defaultTextColor = BaseApp.theme.getNavBarTextColor()
			NavBar2.defaultBackDrawable = ImageCache.instance.getIcon(ImageCache.Icon.BACK)
		}
	}

}
