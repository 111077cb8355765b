/*
 * Wraps an AppView as a tab item, defaulting both names from it.
 */
package com.zalletra.screens.model

import com.zalletra.customViews.tabs.HorizontalTabView.TabItem

data class AppViewTab(
    val appView: AppView,
    override val name: String = appView.name,
    override val nameEn: String = appView.nameEN
) : TabItem
