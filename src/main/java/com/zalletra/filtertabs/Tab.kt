/*
 * Tab items keyed by a label code. Their names default to Localization lookups of that code, and
 * equality and hashing use the code alone.
 */
package com.zalletra.filtertabs

import com.zalletra.customViews.tabs.HorizontalTabView
import pt.beware.common.Localization

open class Tab(val code: String, override val name: String = Localization.tf(code), override val nameEn: String = Localization.tfEN(code)) : HorizontalTabView.TabItem {

    override fun equals(other: Any?) = this === other || other is Tab && code == other.code
    override fun hashCode() = code.hashCode()
}
