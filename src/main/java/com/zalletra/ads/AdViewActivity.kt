/*
 * Shows a demo page with a standard, a small and a full-screen ad view for the Home screen, each
 * under a text label. All views are lazy, so reading scrollView in onCreate builds the layout, its
 * ad views and the labels at that moment, using the activity as context. The vertical layout sits
 * inside a scroll view so the stacked ads can extend past the screen height.
 */
package com.zalletra.ads

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

class AdViewActivity: AppCompatActivity() {

    private val standardAdView by lazy {
        StandardAdView.wrapped(this, AdScreen.Home)
    }

    private val smallAdView by lazy {
        SmallAdView.wrapped(this, AdScreen.Home)
    }

    private val fullScreenAdView by lazy {
        FullScreenAdView(this, AdScreen.Home)
    }

    private val linearLayout by lazy {

        LinearLayout(this).apply {

            orientation = LinearLayout.VERTICAL

            addView(TextView(this@AdViewActivity).apply {
            text = "Standard:"
        })
            // Each ad view fills the width and sizes its own height.
            addView(standardAdView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

            addView(TextView(this@AdViewActivity).apply {
                text = "Small:"
            })
            addView(smallAdView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

            addView(TextView(this@AdViewActivity).apply {
                text = "Full:"
            })
            addView(fullScreenAdView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        }

    }

    /**
     * First read in onCreate, after the activity has a context that the lazily built views can
     * use.
     */
    val scrollView by lazy {
        ScrollView(this).apply {
            addView(linearLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(scrollView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

    }
}
