/*
 * A list view whose scrolling can be switched off: while isScrollingEnabled is false, it neither
 * accepts a new touch gesture nor intercepts touches from its children.
 */
package com.zalletra.customViews

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import com.github.ksoichiro.android.observablescrollview.ObservableListView

/**
 * Lets you disable the scrolling
 */
class GUObservableListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ObservableListView(context, attrs, defStyle) {

    var isScrollingEnabled = true

    /**
     * Only ACTION_DOWN is gated, because a view that returns false for the down event gets no
     * further events of that gesture.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if (ev.action == MotionEvent.ACTION_DOWN) isScrollingEnabled && super.onTouchEvent(ev)
        else super.onTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent) = isScrollingEnabled && super.onInterceptTouchEvent(ev)

    companion object {
        private val TAG = "GUObservableListView"
    }
}
