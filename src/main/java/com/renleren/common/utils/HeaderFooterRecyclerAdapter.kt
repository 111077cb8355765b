/*
 * Wraps another RecyclerView adapter so its items appear after a list of header views and before a
 * list of footer views. Positions run headers, then wrapped items, then footers. Header and footer
 * slots get negative view types that onCreateViewHolder decodes back to list indexes, and item
 * positions are shifted by the header count before reaching the wrapped adapter.
 */
package com.renleren.common.utils

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

class HeaderFooterRecyclerAdapter<T : RecyclerView.ViewHolder>(val adapter: RecyclerView.Adapter<T>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val headerViews: MutableList<View> = ArrayList()
    val footerViews: MutableList<View> = ArrayList()

    fun addHeaderView(view: View) {
        headerViews.add(view)
    }

    fun addFooterView(view: View) {
        footerViews.add(view)
    }

    override fun getItemViewType(position: Int): Int = when {
        // Header 0 gets type -10 and header 3 gets -13, which onCreateViewHolder turns back into
        // index 13 - 10 = 3.
        position < headerViews.size -> -(position + 10)
        position < adapter.itemCount + headerViews.size -> adapter.getItemViewType(position - headerViews.size)
        else ->  -(position - headerViews.size - adapter.itemCount + 100) // footer
    }

    /**
     * A view type from the wrapped adapter that falls in -200..-1 is read here as a header or
     * footer slot.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            when(viewType) {
                in -99..-1  -> object : RecyclerView.ViewHolder(headerViews[viewType * -1 - 10]) {}
                in -200..-100  -> object : RecyclerView.ViewHolder(footerViews[viewType * -1 - 100]) {}
                else -> adapter.onCreateViewHolder(parent, viewType)
            }

    /**
     * Header and footer holders are never bound. With 2 headers, position 5 binds wrapped item 3.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val headerSize = headerViews.size
        val totalA = headerViews.size + adapter.itemCount
        if (headerSize <= position && totalA > position) {
            // holders for item positions are always created by the wrapped adapter
            @Suppress("UNCHECKED_CAST")
            adapter.onBindViewHolder(holder as T, position - headerViews.size)
        }
    }

    override fun getItemCount(): Int = headerViews.size + adapter.itemCount + footerViews.size
}
