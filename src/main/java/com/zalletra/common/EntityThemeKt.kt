/*
 * Extension that styles any TextView as a button over white using the app's current theme.
 */
@file:JvmName("EntityThemeKt")

package com.zalletra.common

import android.widget.TextView

import com.zalletra.app.BaseApp

fun <T : TextView> T.themeAsButtonOverWhite(): T {
	return BaseApp.theme.setColorsOnButtonOverWhite(this)
}
