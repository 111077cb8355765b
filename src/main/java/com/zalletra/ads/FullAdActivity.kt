/*
 * Shows the wrapped AdScreen.Home full-screen ad filling the activity, with a 50 by 50
 * density-scaled close button laid over it that finishes the activity.
 */
package com.zalletra.ads

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.ViewGroup
import android.widget.ImageButton

import com.renleren.common.utils.ImageUtils

import kotlin.math.roundToInt

open class FullAdActivity : AppCompatActivity() {

    /**
     * Lazy, so the views are built in onCreate, when the activity can already serve as a Context.
     */
    private val fullScreenAdView by lazy { FullScreenAdView.wrapped(this, AdScreen.Home) }
    private val closeButton: ImageButton by lazy {
        ImageButton(this).apply {
            setImageResource(R.drawable.ic_close_black_48dp)
            setOnClickListener { finish() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(fullScreenAdView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        addContentView(closeButton, ViewGroup.LayoutParams((50f * ImageUtils.density).roundToInt(), (50f * ImageUtils.density).roundToInt()))
    }

}
