/*
 * Turns the two-method AbsListView.OnScrollListener into one lambda that gets only scroll state
 * changes, ignores onScroll, and replaces any scroll listener already set.
 */
@file:JvmName("LayoutManagerKt")

package com.zalletra.screens.layouts

import android.widget.AbsListView

import com.github.ksoichiro.android.observablescrollview.ObservableListView

fun ObservableListView.onScrollStateChanged(f: (AbsListView?, Int) -> Unit) {
    this.setOnScrollListener(object : AbsListView.OnScrollListener {
        override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
            f(view, scrollState)
        }

        override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) { }

    })
}
