package com.zalletra.customViews.tabs

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

import kotlin.math.roundToInt

/**
 * A scrollable row of filter tabs (no pager behind it). The owner sets the tabs, calls setup() to
 * build them, and on a tap (OnTabClickListener) decides what to show and selects the tab with
 * setSelectedPos.
 */
class HorizontalTabView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {

    /**
     * What a tab shows: the translated name, and the English one for the statistics.
     */
    interface TabItem {
        val name: String
        val nameEn: String
    }

    interface OnTabClickListener {
        /**
         * container is the row holding the tabs, view the tapped tab.
         */
        fun onTabClick(container: ViewGroup, view: View, position: Int)
    }

    private val tabStrip = SlidingTabStrip(context)
    private var tabs: List<TabItem> = emptyList()
    private var tabClickListener: OnTabClickListener? = null
    private var textColor: Int? = null
    private var distributeEvenlyIfFits = false
    private var selectedPos = 0

    init {
        isHorizontalScrollBarEnabled = false
        // Lets the strip fill the whole width when the tabs are spread evenly.
        isFillViewport = true
        addView(tabStrip, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /**
     * The tabs to show; they are built by the next setup().
     */
    fun setTabs(tabs: List<TabItem>) {
        this.tabs = tabs
    }

    /**
     * Builds one tab view per tab item.
     */
    fun setup() {
        tabStrip.removeAllViews()
        for (tab in tabs) {
            tabStrip.addView(createTabView(tab.name), LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        setSelectedPos(selectedPos)
        requestLayout()
    }

    fun setTabClickListener(listener: OnTabClickListener) {
        tabClickListener = listener
    }

    fun setSelectedIndicatorColors(vararg colors: Int) {
        tabStrip.setSelectedIndicatorColors(*colors)
    }

    fun setTextColor(color: Int) {
        textColor = color
        for (i in 0 until tabStrip.childCount) {
            (tabStrip.getChildAt(i) as? TextView)?.setTextColor(color)
        }
    }

    /**
     * Selects the tab at position and moves the indicator to it.
     */
    fun setSelectedPos(position: Int) {
        selectedPos = position
        tabStrip.setSelectedPosition(position)
    }

    /**
     * From now on the tabs share the width evenly whenever they all fit that way.
     */
    fun distributeEvenlyIfFits() {
        distributeEvenlyIfFits = true
        requestLayout()
    }

    /**
     * Scrolls the row so that tab position, moved by offset pixels, sits in the middle when it can.
     */
    fun scrollToTab(position: Int, offset: Int) {
        if (position < 0 || position >= tabStrip.childCount) return
        val tab = tabStrip.getChildAt(position)
        scrollTo(tab.left + offset - (width - tab.width) / 2, 0)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (distributeEvenlyIfFits && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            tabStrip.distributeEvenlyIfFits(MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight)
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    private fun createTabView(name: String): TextView {
        val padding = (TAB_PADDING_DP * resources.displayMetrics.density).roundToInt()
        val verticalPadding = (TAB_VERTICAL_PADDING_DP * resources.displayMetrics.density).roundToInt()
        return TextView(context).apply {
            text = name
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP)
            typeface = Typeface.DEFAULT_BOLD
            setSingleLine()
            setPadding(padding, verticalPadding, padding, verticalPadding)
            textColor?.let { setTextColor(it) }
            setOnClickListener { view ->
                val position = tabStrip.indexOfChild(view)
                if (position >= 0) tabClickListener?.onTabClick(tabStrip, view, position)
            }
        }
    }

    companion object {
        private const val TAB_PADDING_DP = 16
        private const val TAB_VERTICAL_PADDING_DP = 12
        private const val TAB_TEXT_SIZE_SP = 14f
    }
}
