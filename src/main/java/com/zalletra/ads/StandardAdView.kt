/*
 * Builds the standard ad format, which is created only through wrapped(), so it always arrives
 * inside a WrapperAdView with its bottom bar; it gives BaseAdView StandardImageTransform and a
 * ratioHoW of 0.5.
 */
package com.zalletra.ads

import android.annotation.SuppressLint
import android.content.Context

@SuppressLint("ViewConstructor")
class StandardAdView private constructor(context: Context, screen: AdScreen, onDisplay: (() -> Unit)? = null) : BaseAdView(context, screen, onDisplay) {

    override val imageTransform: (Ad) -> String = StandardImageTransform
    /**
     * Reads the companion constant so callers can use the ratio without an instance.
     */
    override val ratioHoW: Double get() = Companion.ratioHoW

    companion object {
        const val ratioHoW = 0.5

        @JvmStatic
        fun wrapped(context: Context, screen: AdScreen, onDisplay: (() -> Unit)? = null) : WrapperAdView {
            return WrapperAdView(context, StandardAdView(context, screen, onDisplay))
        }
    }
}
