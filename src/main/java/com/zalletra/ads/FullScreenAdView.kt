/*
 * An ad view that lets callers intercept clicks, plus a factory that puts it in a
 * WrapperFrameLayout with a bar from WrapperAdView.makeBottomBar pinned to the bottom edge.
 */
package com.zalletra.ads

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout

import com.zalletra.util.setElevation

@SuppressLint("ViewConstructor")
class FullScreenAdView(
        context: Context,
        screen: AdScreen,
        private val onAdOverrideClick: ((Ad) -> Unit)? = null,
        private val onAdClick: ((Ad) -> Unit)? = null
) : BaseAdView(context, screen) {

    /**
     * With onAdOverrideClick set, only it runs and BaseAdView's own click handling is skipped;
     * otherwise onAdClick, if any, runs first and then super.
     */
    override fun onAdClicked(it: Ad) {
        if (onAdOverrideClick != null) {
            onAdOverrideClick.invoke(it)
        } else {
            onAdClick?.invoke(it)
            super.onAdClicked(it)
        }
    }

    companion object {
        fun wrapped(context: Context,
                    screen: AdScreen,
                    onAdOverrideClick: ((Ad) -> Unit)? = null,
                    onAdClick: ((Ad) -> Unit)? = null
        ): WrapperFrameLayout {
            val wrappedView = FullScreenAdView(context, screen, onAdOverrideClick, onAdClick)
            val topBar = WrapperAdView.makeBottomBar(context, wrappedView, 0)
            topBar.setElevation(true)
            // The bar is added before the ad view, both in the same frame; the ad view fills it
            // while the bar wraps its content at the bottom.
            return WrapperFrameLayout(context, wrappedView, topBar).also {
                it.addView(topBar, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
                it.addView(wrappedView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }
    }

    override val ratioHoW: Double get() = 1.711111111111111

    override val imageTransform: (Ad) -> String get() = FullScreenAdViewImageTransform

}
