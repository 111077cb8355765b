package com.renleren.common.utils

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

/**
 * Calls [listener] on the third of three taps, each within the double-tap timeout of the one
 * before. Touches are otherwise left to the view.
 */
class TripleTapTouchListener(private val listener: (View) -> Boolean) : View.OnTouchListener {
    private var taps = 0
    private var lastTapTime = 0L

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.actionMasked != MotionEvent.ACTION_DOWN) return false

        val time = event.eventTime
        taps = if (taps > 0 && time - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) taps + 1 else 1
        lastTapTime = time
        if (taps < 3) return false

        taps = 0
        return listener(v)
    }

    companion object {
        /**
         * Replaces the view's touch listener.
         */
        @JvmStatic
        fun set(view: View, listener: (View) -> Boolean) = view.setOnTouchListener(TripleTapTouchListener(listener))
    }
}
