/*
 * Looks up the distance_view TextView under the given root again on every invoke.
 */
package com.zalletra.collections

import android.view.ViewGroup
import android.widget.TextView
import com.zalletra.R

private class DistanceViewLookup(private val root: ViewGroup) : () -> TextView {
    override fun invoke(): TextView {
        return root.findViewById<TextView>(R.id.distance_view) as TextView
    }
}
