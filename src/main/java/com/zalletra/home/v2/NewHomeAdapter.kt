/*
 * Drives the vertical home list from a list of NewHomeMenuSection values. Each section's type code
 * becomes the view type, NewHomeMenuViewHolder.createViewForType builds the matching holder, and
 * onBindViewHolder pairs holder class with section class before calling bind. A holder and section
 * that do not match end in an IllegalStateException.
 */
package com.zalletra.home.v2

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.zalletra.home.HomeActivity

class NewHomeAdapter(val activity: HomeActivity, val items: List<NewHomeMenuSection>) : RecyclerView.Adapter<NewHomeMenuViewHolder<*>>() {

    override fun getItemCount() = items.size
    /**
     * Codes 0 to 6, fixed by each NewHomeMenuSection subclass.
     */
    override fun getItemViewType(position: Int) = items[position].type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = NewHomeMenuViewHolder.createViewForType(parent, viewType, activity)

    override fun onBindViewHolder(holder: NewHomeMenuViewHolder<*>, position: Int) {

        val item = items[position]
        // The first matching branch wins, and smart casts give each bind its typed section. A
        // Header section may bind to HeaderVH or Header2VH, depending on which holder
        // createViewForType returned for type 0.
        when {
            holder is NewHomeMenuViewHolder.HeaderVH && item is NewHomeMenuSection.Header -> holder.bind(item)
            holder is NewHomeMenuViewHolder.Header2VH && item is NewHomeMenuSection.Header -> holder.bind(item)
            holder is NewHomeMenuViewHolder.EntityVH && item is NewHomeMenuSection.Entity -> holder.bind(item)
            holder is NewHomeMenuViewHolder.ShortcutsVH && item is NewHomeMenuSection.Shortcuts -> holder.bind(item)
            holder is NewHomeMenuViewHolder.GenericVH && item is NewHomeMenuSection.Generic -> holder.bind(item)
            holder is NewHomeMenuViewHolder.SmallAdVH && item is NewHomeMenuSection.SmallAd -> holder.bind(item)
            holder is NewHomeMenuViewHolder.MediumAdVH && item is NewHomeMenuSection.MediumAd -> holder.bind(item)
            holder is NewHomeMenuViewHolder.FooterVH && item is NewHomeMenuSection.Footer -> holder.bind(item)

            else -> error("Holder is of type ${holder::class.java.simpleName} and item is of class ${item::class.java.simpleName}!")
        }
    }
}
