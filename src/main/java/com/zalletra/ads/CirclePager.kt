/*
 * Draws one small dot per ViewPager page and marks the current one. setup subscribes to page and
 * adapter changes, and attachToAdapter keeps dataSetObserver on the current adapter. A page change
 * leads to selectPosition, while an adapter swap or a data change leads to updateIndicators. That
 * method first resizes the child list to the page count and then reselects the current item, since
 * reused children keep their old selected state.
 */
package com.zalletra.ads

import android.content.Context
import android.database.DataSetObserver
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.MSDrawable

import kotlin.math.roundToInt

class CirclePager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), ViewPager.OnPageChangeListener {

    var viewpager: ViewPager? = null
        set
    var adapter: PagerAdapter? = null


    private val dataSetObserver = object : DataSetObserver() {
        override fun onChanged() {
            updateIndicators()
        }
    }

    private val indicatorSize = (10 * ImageUtils.density).roundToInt()
    /**
     * The two drawable properties are getters without backing fields, so they can be read here
     * during construction, and each read makes new drawables.
     */
    private val backgroundBuilder = MSDrawable(context.resources).normal(normalDrawable).selected(selectedDrawable)

    init {
        orientation = LinearLayout.HORIZONTAL
    }

    fun setup(viewPager: ViewPager) {
        this.viewpager = viewPager
        viewPager.addOnPageChangeListener(this)
        viewPager.addOnAdapterChangeListener { _, _, newAdapter -> attachToAdapter(newAdapter) }
        // An adapter set before setup fires no adapter-change event, so it is attached here
        // directly.
        if (viewPager.adapter != null) {
            attachToAdapter(viewPager.adapter)
        }
    }

    private fun updateIndicators() {
        createPageIndicators(this.adapter?.count ?: 0)
        selectPosition(this.viewpager?.currentItem ?: 0)
    }

    /**
     * The old adapter is unregistered first so its changes stop redrawing the dots; a null new
     * adapter counts as zero pages.
     */
    private fun attachToAdapter(newAdapter: PagerAdapter?) {
        val adapter = this.adapter
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataSetObserver)
        }
        this.adapter = newAdapter
        newAdapter?.registerDataSetObserver(dataSetObserver)
        updateIndicators()
    }

    private fun createPageIndicators(pageCount: Int) {
        var pageCount = pageCount
        // One page shows no dots. Children are reused: 3 children and 5 pages appends two, while 5
        // children and 2 pages removes 3 views from index 2.
        if (pageCount == 1) pageCount = 0
        if (childCount == pageCount) return
        if (childCount < pageCount) {
            for (i in childCount until pageCount) {
                addView(createPageIndicator(), indicatorSize, indicatorSize)
            }
        } else {
            removeViews(pageCount, childCount - pageCount)
        }
    }

    private val selectedDrawable: LayerDrawable
        get() {
            // At density 1 the view is 10 px: the gray oval, inset 1 per side, is 8 px across,
            // with a 4 px white oval centred on it.
            val backgroundDrawablePlusBackground = arrayOf<Drawable>(
                    ShapeDrawable(OvalShape()).also { (it.paint)!!.color = Color.GRAY },
                    ShapeDrawable(OvalShape()).also { (it.paint)!!.color = Color.WHITE }
            )
            val drawable = LayerDrawable(backgroundDrawablePlusBackground)
            val paddingBig = (1 * ImageUtils.density).roundToInt()
            val paddingSmall = (3 * ImageUtils.density).roundToInt()
            drawable.setLayerInset(0, paddingBig, paddingBig, paddingBig, paddingBig)
            drawable.setLayerInset(1, paddingSmall, paddingSmall, paddingSmall, paddingSmall)
            return drawable
        }

    private val normalDrawable: LayerDrawable
        get() {
            // At density 1 this is a 4 px gray dot, the same size as the selected dot's white
            // centre.
            val backgroundDrawable = arrayOf<Drawable>(ShapeDrawable(OvalShape()).also { (it.paint)!!.color = Color.GRAY })
            val drawable = LayerDrawable(backgroundDrawable)
            val paddingSmall = (3 * ImageUtils.density).roundToInt()
            drawable.setLayerInset(0, paddingSmall, paddingSmall, paddingSmall, paddingSmall)
            return drawable
        }

    private fun createPageIndicator(): View {
        val view = View(this.context)

        view.background = backgroundBuilder.build()

        return view
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    override fun onPageSelected(position: Int) {
        selectPosition(position)
    }

    private fun selectPosition(position: Int) {
        // A position with no matching child, as with a single page, leaves every dot unselected.
        for (i in 0 until childCount) getChildAt(i).isSelected = i == position
    }

    override fun onPageScrollStateChanged(state: Int) {}
}
