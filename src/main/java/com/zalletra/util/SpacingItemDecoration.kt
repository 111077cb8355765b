package com.zalletra.util

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Leaves horizontalSpacing pixels between neighbouring items across, and verticalSpacing pixels
 * between them down; nothing after the last item.
 */
class SpacingItemDecoration(private val horizontalSpacing: Int, private val verticalSpacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val isLast = position == state.itemCount - 1
        outRect.set(0, 0, if (isLast) 0 else horizontalSpacing, if (isLast) 0 else verticalSpacing)
    }
}
