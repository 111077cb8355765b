package com.zalletra.customViews.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * The row of tab views inside a SlidingTabLayout or HorizontalTabView. It draws the selected tab's
 * indicator, a bar along its bottom edge, which can sit part of the way towards the next tab while
 * the pages are dragged.
 */
public class SlidingTabStrip extends LinearLayout {

    private static final int INDICATOR_HEIGHT_DP = 3;

    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private int[] indicatorColors = {Color.BLACK};

    private int selectedPosition;
    private float selectionOffset;

    public SlidingTabStrip(Context context) {
        this(context, null);
    }

    public SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setOrientation(HORIZONTAL);
        indicatorHeight = Math.round(INDICATOR_HEIGHT_DP * getResources().getDisplayMetrics().density);
    }

    /**
     * The indicator colour of tab i is colors[i % colors.length].
     */
    public void setSelectedIndicatorColors(int... colors) {
        if (colors.length == 0) return;
        indicatorColors = colors;
        invalidate();
    }

    /**
     * Places the indicator on tab position, moved offset (0..1) of the way to the next tab.
     */
    public void onPageScrolled(int position, float offset) {
        selectedPosition = position;
        selectionOffset = offset;
        invalidate();
    }

    /**
     * Selects tab position and puts the indicator on it.
     */
    public void setSelectedPosition(int position) {
        onPageScrolled(position, 0f);
        setSelectedTab(position);
    }

    /**
     * Marks tab position as the selected one, leaving the indicator where it is.
     */
    public void setSelectedTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    /**
     * Gives every tab the same share of availableWidth when the widest tab fits in that share;
     * otherwise each tab keeps its own width (and the row scrolls). Returns whether the tabs were
     * spread.
     */
    public boolean distributeEvenlyIfFits(int availableWidth) {
        int count = getChildCount();
        if (count == 0 || availableWidth <= 0) return false;

        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int widest = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.measure(unspecified, unspecified);
            widest = Math.max(widest, child.getMeasuredWidth());
        }

        boolean fits = widest * count <= availableWidth;
        for (int i = 0; i < count; i++) {
            LayoutParams lp = (LayoutParams) getChildAt(i).getLayoutParams();
            lp.width = fits ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.weight = fits ? 1f : 0f;
        }
        return fits;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int count = getChildCount();
        if (selectedPosition < 0 || selectedPosition >= count) return;

        View tab = getChildAt(selectedPosition);
        int left = tab.getLeft();
        int right = tab.getRight();
        int color = indicatorColors[selectedPosition % indicatorColors.length];

        if (selectionOffset > 0f && selectedPosition < count - 1) {
            View next = getChildAt(selectedPosition + 1);
            left = Math.round(selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
            right = Math.round(selectionOffset * next.getRight() + (1f - selectionOffset) * right);
            int nextColor = indicatorColors[(selectedPosition + 1) % indicatorColors.length];
            color = ColorUtils.blendARGB(color, nextColor, selectionOffset);
        }

        indicatorPaint.setColor(color);
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
