package com.zalletra.customViews.tabs;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrollable row of tabs, one per page of a ViewPager, titled with the adapter's page titles.
 * Tapping a tab shows its page; the indicator and the row follow the pages as they are swiped. Its
 * only child (getChildAt(0)) is the SlidingTabStrip holding the tabs.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Told of each page selected in the pager, with the tab of that page.
     */
    public interface OnPageSelected {
        void onPageSelected(int position, View tab);
    }

    private static final int TAB_PADDING_DP = 16;
    private static final int TAB_VERTICAL_PADDING_DP = 12;
    private static final int TAB_TEXT_SIZE_SP = 14;

    private final SlidingTabStrip tabStrip;
    private final PageListener pageListener = new PageListener();

    private ViewPager viewPager;
    private OnPageSelected pageSelectedListener;
    private Integer textColor;
    private boolean distributeEvenlyIfFits;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip fill the whole width when the tabs are spread evenly.
        setFillViewport(true);

        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setSelectedIndicatorColors(colors);
    }

    public void setTextColor(int color) {
        textColor = color;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tab = tabStrip.getChildAt(i);
            if (tab instanceof TextView) ((TextView) tab).setTextColor(color);
        }
    }

    public void setPageSelectedListener(OnPageSelected listener) {
        pageSelectedListener = listener;
    }

    /**
     * From now on the tabs share the width evenly whenever they all fit that way.
     */
    public void distributeEvenlyIfFits() {
        distributeEvenlyIfFits = true;
        requestLayout();
    }

    @Nullable
    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Builds one tab per page of the pager's adapter (which must be set already) and follows the
     * pager from now on.
     */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null) viewPager.removeOnPageChangeListener(pageListener);
        tabStrip.removeAllViews();

        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(pageListener);
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) return;

        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = createTabView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setOnClickListener(tabClickListener);
            tabStrip.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        tabStrip.setSelectedPosition(viewPager.getCurrentItem());
    }

    private TextView createTabView(Context context) {
        TextView tab = new TextView(context);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP);
        tab.setTypeface(Typeface.DEFAULT_BOLD);
        tab.setSingleLine();
        float density = getResources().getDisplayMetrics().density;
        int padding = Math.round(TAB_PADDING_DP * density);
        int verticalPadding = Math.round(TAB_VERTICAL_PADDING_DP * density);
        tab.setPadding(padding, verticalPadding, padding, verticalPadding);
        if (textColor != null) tab.setTextColor(textColor);
        return tab;
    }

    /**
     * Scrolls the row so that tab index, moved by offset pixels, sits in the middle when it can.
     */
    public void scrollToTab(int index, int offset) {
        if (index < 0 || index >= tabStrip.getChildCount()) return;
        View tab = tabStrip.getChildAt(index);
        scrollTo(tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (distributeEvenlyIfFits && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            tabStrip.distributeEvenlyIfFits(MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight());
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private final OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = tabStrip.indexOfChild(v);
            if (index >= 0 && viewPager != null) viewPager.setCurrentItem(index);
        }
    };

    private class PageListener implements ViewPager.OnPageChangeListener {
        private int scrollState = ViewPager.SCROLL_STATE_IDLE;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (position < 0 || position >= tabStrip.getChildCount()) return;
            tabStrip.onPageScrolled(position, positionOffset);
            View tab = tabStrip.getChildAt(position);
            scrollToTab(position, Math.round(positionOffset * tab.getWidth()));
        }

        @Override
        public void onPageSelected(int position) {
            // A page set without a drag moves the indicator here; while dragging, onPageScrolled
            // moves it.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.setSelectedPosition(position);
                scrollToTab(position, 0);
            } else {
                tabStrip.setSelectedTab(position);
            }
            if (pageSelectedListener != null) {
                pageSelectedListener.onPageSelected(position, tabStrip.getChildAt(position));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }
    }
}
