/*
 * Holds one home-menu entry: its label, screen type, images, header, target intent and screen id.
 */
package com.zalletra.home

import android.content.Intent

import com.renleren.common.extensions.toClassNameBundleString
import com.zalletra.screens.model.ScreenType

data class HomeMenuItem(
    val name: String,
    val screenType: ScreenType,
    val imageRes: Int?,
    val imageUrl: String?,
    val intent: Intent?,
    val headerText: String?,
    val headerIcon: String?,
    val screenId: Int
) {
    /**
     * The intent may be null, in which case the safe call prints null.
     */
    override fun toString(): String = "HomeMenuItem[$name, $screenType, ${intent?.toClassNameBundleString()}]"
}
