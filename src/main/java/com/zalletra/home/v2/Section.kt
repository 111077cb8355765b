/*
 * Builds the view for one home-screen section: a bold black title above a horizontally scrolling
 * list, stacked in a vertical LinearLayout. The caller's factory receives the container, the title
 * and the list, and builds the ViewHolder that is returned. Paddings and item gaps are given in dp
 * and turned into pixels through ImageUtils.getDensity().
 */
package com.zalletra.home.v2

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PreCachingLinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.RecyclerView.ViewHolder
import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView

import com.renleren.common.utils.ImageUtils
import com.zalletra.R

import kotlin.math.roundToInt

/**
 * The height is used both for the container's layout params and for the list's own height.
 */
fun <T : ViewHolder> createSectionLayout(
    context: Context,
    height: Int,
    f: (ViewGroup, TextView, RecyclerView) -> T
): T {

    val textView = AppCompatTextView(context).apply {
        // Each dp value is multiplied by the screen density and rounded, e.g. 10 dp at density 2.0
        // gives 20 px.
        val sidePadding = (10 * ImageUtils.getDensity()).roundToInt()
        val topPadding = (20 * ImageUtils.getDensity()).roundToInt()
        val bottomPadding = (10 * ImageUtils.getDensity()).roundToInt()
        setPadding(sidePadding, topPadding, sidePadding, bottomPadding)

        textSize = 20f
        // A multiplier of 0.9 with no extra spacing packs wrapped title lines slightly tighter
        // than default.
        setLineSpacing(0f, .9f)
        typeface = ResourcesCompat.getFont(context, R.font.opensansbold)
        gravity = Gravity.CENTER_VERTICAL
        setTextColor(Color.BLACK)
    }

    val sectionRecycler = RecyclerView(context).apply {
        layoutManager = PreCachingLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL)
        val padding = (10 * ImageUtils.getDensity()).roundToInt()
        // Only the left padding is set, so the first item starts 10 dp in while the other sides
        // keep their current padding.
        setPadding(padding, paddingTop, paddingRight, paddingBottom)
        // Turning off clipping lets items scroll through the left padding instead of being cut at
        // its edge.
        clipToPadding = false
        // The divider is a transparent shape 10 dp wide, so it only adds an empty gap between
        // neighbouring items.
        addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL).apply {
            setDrawable(ShapeDrawable(RectShape()).apply {
                intrinsicWidth = (10 * ImageUtils.getDensity()).roundToInt()
                paint.color = Color.TRANSPARENT
            })
        })
    }

    return f(
        LinearLayout(context).apply {
            layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, height)
            orientation = LinearLayout.VERTICAL
            addView(textView, MATCH_PARENT, WRAP_CONTENT)
            addView(sectionRecycler, MATCH_PARENT, height)
        }, textView, sectionRecycler
    )
}
