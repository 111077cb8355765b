/*
 * Filters a list of Content items by whether each name, after stripAccents, contains the typed
 * text regardless of case, and hands the matches to the callback f. The first filtering pass
 * copies objects into originalValues under mLock, and every pass filters a fresh copy of that
 * snapshot. A null or empty constraint returns the whole snapshot.
 */
package com.zalletra.screens.layouts

import android.widget.Filter
import com.renleren.common.extensions.stripAccents
import com.zalletra.content.Content

class ContentFilter<out T : Content<*>>(private val objects: List<T>, private val f: (List<*>) -> Unit) : Filter() {
    /**
     * Filled only once, so later changes to objects are not reflected in results.
     */
    private var originalValues: ArrayList<@UnsafeVariance T>? = null
    private val mLock = Any()

    private fun filterItem(value: @UnsafeVariance T, prefixString: String): Boolean {
        val valueText = value.name.stripAccents()
        return valueText.contains(prefixString, true) // compared without accents
    }

    override fun performFiltering(prefix: CharSequence?): Filter.FilterResults {
        val results = Filter.FilterResults()

        if (originalValues == null) {
            synchronized (mLock) {
                originalValues = ArrayList<@UnsafeVariance T>(objects)
            }
        }

        if (prefix != null && prefix.isNotEmpty()) {
            // Both sides go through stripAccents, so a name such as "Café" matches the typed text
            // "caf".
            val prefixString = prefix.toString().toLowerCase().stripAccents()

            var values: ArrayList<@UnsafeVariance T>
            values = synchronized (mLock) {
                ArrayList<@UnsafeVariance T>(originalValues)
            }

            val newValues = ArrayList<@UnsafeVariance T>()
            for (value in values) {
                if (filterItem(value, prefixString)) {
                    newValues.add(value)
                }
            }

            results.values = newValues
            results.count = newValues.size
        } else {
            var list: ArrayList<@UnsafeVariance T>
            list = synchronized (mLock) {
                ArrayList<@UnsafeVariance T>(originalValues)
            }
            results.values = list
            results.count = list.size
        }

        return results
    }

    override fun publishResults(constraint: CharSequence?, results: Filter.FilterResults?) {
        // Assumes results is non-null and that values holds a list, as performFiltering always
        // sets one.
        f(results!!.values as List<*>)
    }

}
