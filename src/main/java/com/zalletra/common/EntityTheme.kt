/*
 * Defines the theme contract: navigation bar colors, and button colors for buttons placed over
 * white, over the app background or over images, plus shared text setup for body and title views.
 * Subclasses supply the colors. setupBodyWithLinks builds on setupBody and then makes web, e-mail
 * and phone links clickable. The font constants fix titles to the light font and body text to the
 * regular one.
 */
package com.zalletra.common

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.support.annotation.ColorInt
import android.support.annotation.FontRes
import android.support.v4.content.res.ResourcesCompat
import android.widget.TextView

import com.zalletra.R
import com.zalletra.app.BaseApp
import com.zalletra.app.NavBar

import kotlin.jvm.JvmOverloads

import me.saket.bettermovementmethod.BetterLinkMovementMethod

abstract class EntityTheme {
	
	@ColorInt
	abstract fun getNavBarBackgroundColor(): Int
	
	@ColorInt
	abstract fun getNavBarTextColor(): Int
	
	abstract fun changeNavBarColors(navBar: NavBar, ratio: Float): NavBar
	
	abstract fun changeForegroundNavBarColors(navBar: NavBar, ratio: Float): NavBar
	
	@ColorInt
	abstract fun colorOverWhite(): Int
	
	@ColorInt
	abstract fun colorOverColorOverWhite(): Int
	
	abstract fun <T : TextView> setColorsOnButtonOverWhite(btn: T): T
	
	@ColorInt
	protected abstract fun colorOverBackground(): Int
	
	@ColorInt
	protected abstract fun colorOverColorOverBackground(): Int
	
	abstract fun setColorsOnButtonOverBackground(btn: TextView): TextView
	
	@ColorInt
	abstract fun colorOverImage(): Int
	
	@ColorInt
	abstract fun colorOverColorOverImage(): Int
	
	abstract fun setColorsOnButtonOverImage(btn: TextView): TextView
	
	abstract fun <T : TextView> setColorsOnButton(btn: T, @ColorInt background: Int, @ColorInt textColor: Int): T
	
	abstract fun updateGlobalStyles(context: Context)
	
	@JvmOverloads
	fun setupBodyWithLinks(textView: TextView, text: CharSequence?, linkClickListener: ((String) -> Unit)? = null) {
		setupBody(textView, text)
		val autoLinkMask = 7 // web URLs, e-mail addresses and phone numbers
		val linkify = BetterLinkMovementMethod.linkify(autoLinkMask, textView)
		// Returning false tells the movement method the click was not consumed, so its default
		// link handling still runs after the listener.
		if (linkClickListener != null) linkify.setOnLinkClickListener { _, url -> linkClickListener(url); false }
	}
	
	fun setupBody(textView: TextView, text: CharSequence?) {
		textView.text = text
		textView.setTextColor(BaseApp.getColor(Colorizer.ColorTypes.MAIN_TEXT))
		// The body font is applied only when BaseApp enables it; otherwise the view keeps its
		// current typeface.
		if (BaseApp.useCustomTypeFaceOnBody()) {
			val context = textView.context
			textView.typeface = ResourcesCompat.getFont(context, TYPEFACE_MEDIUM)
		}
	}
	
	fun setupTitle(textView: TextView) {
		// Titles use the over-white color and always the light font.
		textView.setTextColor(colorOverWhite())
		val context = textView.getContext()
		textView.setTypeface(ResourcesCompat.getFont(context, TITLE_FONT))
	}
	
	companion object {
		@FontRes const val TYPEFACE_LIGHT: Int = R.font.opensanslight
		@FontRes const val TYPEFACE_MEDIUM: Int = R.font.opensansregular
		@FontRes const val TYPEFACE_BOLD: Int = R.font.opensanssemibold
		@FontRes const val TITLE_FONT: Int = TYPEFACE_LIGHT
		@FontRes const val BODY_FONT: Int = TYPEFACE_MEDIUM
		
		/**
		 * SRC_ATOP keeps the drawable's alpha and paints the color over its visible pixels, so
		 * icons are recolored without changing their shape.
		 */
		fun getColorFilter(@ColorInt color: Int): PorterDuffColorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
	}
}
