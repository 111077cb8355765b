package com.zalletra.home

import android.content.res.Resources
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.LayerDrawable

/**
 * Subclass that exposes methods that take the icon and builds with varying combinations combining it with different background colors
 */
class ShortcutDrawableMaker2(resources: Resources, icon: BitmapDrawable) : ShortcutDrawableMaker(resources) {
    /**
     * The tinted icon
     */
    private val tintedIcon: BitmapDrawable

    /**
     * The margin necessary to apply when adding the icon to the layer
     */
    private val storedMargin: Rect

    /**
     * The icon is tinted and measured once, so every color variant reuses the same icon and
     * margin.
     */
    init {
        val pair = processIcon(icon)
        tintedIcon = pair.first
        storedMargin = pair.second

    }

    /**
     * Each call makes a new oval for the given color. The tinted icon instance is shared across
     * the results.
     */
    fun makeSingleStateIcon(backgroundColor: Int): LayerDrawable {
        return makeSingleStateIcon(backgroundForColor(backgroundColor), tintedIcon, storedMargin)
    }

}
