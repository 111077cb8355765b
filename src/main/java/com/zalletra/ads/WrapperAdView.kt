/*
 * Stacks a BaseAdView vertically with a bottom bar that holds a CirclePager set up from that same
 * ad view, a flexible spacer and a grey rounded "sponsored" label. The bar is built lazily by
 * makeBottomBar, and both children are added on a later pass of the message loop rather than in
 * the constructor. barLast decides whether the bar sits below or above the ad. load only passes
 * the screen on to the wrapped ad view.
 */
package com.zalletra.ads

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.renleren.common.shapes.ShapeUtils
import com.renleren.common.utils.ImageUtils

import pt.beware.common.Localization

import kotlin.math.roundToInt

@SuppressLint("ViewConstructor")
class WrapperAdView(context: Context, override val adView: BaseAdView, barLast : Boolean = true) : LinearLayout(context), AdWrapperViewGroup {
    /**
     * Lazy, so the bar is first built when the posted block reads it.
     */
    override val bar by lazy { makeBottomBar(context, adView) }

    init {
        orientation = LinearLayout.VERTICAL
        // Handler() with no argument binds to the constructing thread's Looper, so construction
        // must happen on a thread that has one, normally the main thread; the view has no children
        // until this message runs.
        Handler().post {
            if (!barLast) addView(bar)
            addView(adView)
            if (barLast) addView(bar)
        }
    }

    fun load(screen: AdScreen) = adView.load(screen)


    companion object {
        fun makeBottomBar(context: Context, adView: BaseAdView, backgroundColor: Int = 0xFFFFFFFF.toInt()) : LinearLayout {
            val circlePager = CirclePager(context)
            circlePager.setup(adView)

            val sponsored = TextView(context)
            sponsored.text = Localization.tf("Label_wdaa_sponsored")
            sponsored.background = ShapeUtils.makeRoundRectDrawable((ImageUtils.getDensity() * 3).roundToInt(), 0xFF888888.toInt())
            // Padding is in dp converted through density: 3 left, 0 top, 3 right, 1 bottom, e.g.
            // density 2.0 gives 6, 0, 6, 2 px.
            sponsored.setPadding((ImageUtils.getDensity() * 3).roundToInt(), (0 * ImageUtils.getDensity()).roundToInt(), (3 * ImageUtils.getDensity()).roundToInt(), (ImageUtils.getDensity() * 1).roundToInt())
            sponsored.setTextColor(0xFFFFFFFF.toInt())
            sponsored.textSize = 10f

            return LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                setPadding((ImageUtils.getDensity() * 20).roundToInt(), (ImageUtils.getDensity() * 2).roundToInt(), (20 * ImageUtils.getDensity()).roundToInt(), (2 * ImageUtils.getDensity()).roundToInt())
                addView(circlePager)
                // A zero-size view with weight 1 takes all spare width, pushing the pager to the
                // left edge and the label to the right.
                addView(View(context),  LinearLayout.LayoutParams( 0, 0, 1f))
                addView(sponsored)

                setBackgroundColor(backgroundColor)
            }
        }
    }
}
