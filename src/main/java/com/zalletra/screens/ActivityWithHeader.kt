package com.zalletra.screens

/**
 * An activity with a header above its fragments' lists: the fragments leave headerHeight() free at
 * the top of their lists and report their scrolling so the header can follow it.
 */
interface ActivityWithHeader {
    fun headerHeight(): Int

    fun onScrollChanged(scrollY: Int)
}
