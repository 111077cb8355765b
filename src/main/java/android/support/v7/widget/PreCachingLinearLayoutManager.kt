/*
 * Makes a LinearLayoutManager lay out an extra 600 pixels beyond the visible area on every layout
 * pass, so nearby rows are built before they scroll into view.
 */
package android.support.v7.widget

import android.content.Context

/**
 * Will pre-cache 600px extra when scrolling.
 */
class PreCachingLinearLayoutManager(context: Context, orientation: Int = LinearLayoutManager.VERTICAL, reverseLayout: Boolean = false) : LinearLayoutManager(context, orientation, reverseLayout) {

    override fun getExtraLayoutSpace(state: RecyclerView.State): Int {
        return 600
    }
}
