/*
 * A BaseAdView whose private constructor leaves wrapped as the only way to build it, always inside
 * a WrapperAdView.
 */
package com.zalletra.ads

import android.annotation.SuppressLint
import android.content.Context

@SuppressLint("ViewConstructor")
class SmallAdView private constructor(context: Context, screen: AdScreen) : BaseAdView(context, screen) {

    companion object {

        /**
         * A constant, so callers can read it without an instance; 1 / 4.5 is Double division,
         * about 0.222.
         */
        const val ratioHoW = 1 / 4.5

        fun wrapped(context: Context, screen: AdScreen): WrapperAdView {
            val wrappedView = SmallAdView(context, screen)
            return WrapperAdView(context, wrappedView)
        }
    }

    override val imageTransform: (Ad) -> String get() = SmallAdViewImageTransform

    override val ratioHoW get() = SmallAdView.ratioHoW
}
