package com.zalletra.ads

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Frame holding an ad view and its bar on top of each other (the full-screen ad). The caller adds
 * both children; the ad view finds this frame as its parent to show or hide them together.
 */
@SuppressLint("ViewConstructor")
class WrapperFrameLayout(context: Context, override val adView: BaseAdView, override val bar: ViewGroup) : FrameLayout(context), AdWrapperViewGroup
