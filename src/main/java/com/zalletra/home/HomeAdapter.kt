/*
 * Adapts a list of HomeMenuItem to inflated menu rows and reuses each row's Holder through its
 * tag. A tap on the selector view plays a short pulse and then fires the click callback.
 */
package com.zalletra.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.zalletra.R

internal class HomeAdapter(
    context: Context, items: List<HomeMenuItem>
) : ArrayAdapter<HomeMenuItem>(context, 0, items) {
    private val inflater: LayoutInflater
    var clickListener: ((HomeMenuItem) -> Unit)? = null

    init {
        inflater = LayoutInflater.from(context)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = getItem(position)

        val group: ViewGroup
        val holder: Holder

        if (convertView == null) {
            group = inflater.inflate(R.layout.b2b_menu_item, parent, false) as ViewGroup
            holder = Holder(group)
        } else {
            group = convertView as ViewGroup
            holder = group.tag as Holder
        }

        holder.setup(item)

        // The listener is replaced on every bind so it captures this position's item.
        // clickListener is read only when the 250 ms pulse ends, so a listener assigned later is
        // still used and a null one does nothing.
        holder.selectorView.setOnClickListener { view: View? ->
            val build = YoYo.with(Techniques.Pulse).duration(250).onEnd { clickListener?.invoke(item) }

            val viewToAnimate = holder.selectorView.parent as View
            build.playOn(viewToAnimate)
        }

        return group
    }
}
