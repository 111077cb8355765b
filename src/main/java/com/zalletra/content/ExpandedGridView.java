package com.zalletra.content;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid of small_requests, which is a list header: a list measures its headers with no height
 * limit, which a GridView answers with one row. This one is as tall as all its rows.
 */
public class ExpandedGridView extends GridView {

    public ExpandedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
