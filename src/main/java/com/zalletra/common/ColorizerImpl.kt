/*
 * Maps each color role to a color held by ConfigurationManager, and hands out one shared instance
 * through a synchronized, lazily created singleton.
 */
package com.zalletra.common

import com.zalletra.services.ConfigurationManager

class ColorizerImpl private constructor() : Colorizer {
	
	override fun getColor(type: Colorizer.ColorTypes): Int = when (type) {
		// TITLE_COLOR has no setting of its own and returns the main color.
		Colorizer.ColorTypes.MAIN_COLOR,
		Colorizer.ColorTypes.TITLE_COLOR
		-> ConfigurationManager.mainColor
		Colorizer.ColorTypes.SUBTITLE_COLOR
		-> ConfigurationManager.subtitleColor
		Colorizer.ColorTypes.MAIN_TEXT
		-> ConfigurationManager.mainTextColor
		Colorizer.ColorTypes.BACKGROUND
		-> ConfigurationManager.backgroundColor
		Colorizer.ColorTypes.SECONDARY
		-> ConfigurationManager.secondaryColor
		Colorizer.ColorTypes.INACTIVE_COLOR
		-> ConfigurationManager.inactiveColor
	}
	
	companion object {
		private var instance: Colorizer? = null
		
		/**
		 * Synchronized so that concurrent first calls create only one instance; later calls return
		 * that same object.
		 */
		@Synchronized
		fun init(): Colorizer {
			if (instance == null) instance = ColorizerImpl()
			return instance!!
		}
	}
}
