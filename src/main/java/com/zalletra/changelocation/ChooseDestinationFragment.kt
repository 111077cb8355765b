/*
 * Shows a list of Entity.Location items, each row with the location's name2 and a count, and
 * forwards row taps to an OnLocationClickListener. newInstance sets the list, listener and count
 * mode on the fragment before it is shown. onViewCreated then finds the list view, passes it and
 * its parent to addHeaderIfNeeded, and builds the adapter from those fields, so they must be set
 * first. The private adapter reuses row views through a Holder stored in each view's tag.
 */
package com.zalletra.changelocation

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.renleren.common.utils.Log
import com.github.ksoichiro.android.observablescrollview.ObservableListView
import com.zalletra.R
import com.zalletra.app.BaseApp
import com.zalletra.entity.BaseFragment
import com.zalletra.services.ConfigurationManager
import com.zalletra.services.Entity

class ChooseDestinationFragment : BaseFragment() {

    private var listView: ObservableListView? = null
    var locationsList: List<Entity.Location>? = null
    var clickListener: OnLocationClickListener? = null
    var showEntityCount: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_choose_destination, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scroll things
        listView = view.findViewById<ObservableListView>(R.id.list)
        val parent = listView!!.parent as ViewGroup

        addHeaderIfNeeded(listView!!, parent)

        initList(view.context)
    }

    private fun initList(context: Context) {
        // The adapter gets the fragment's list, listener and count mode when it is created; a null
        // locationsList throws here.
        val choosePlaceAdapter = ChooseDestinationAdapter(context, locationsList!!)
        choosePlaceAdapter.showEntityCount = showEntityCount
        choosePlaceAdapter.clickListener = clickListener
        listView!!.adapter = choosePlaceAdapter
    }

    interface OnLocationClickListener {
        fun onLocationClicked(location: Entity.Location)
    }

    /**
     * Resource id 0 is passed because getView below inflates its own row layout instead of using
     * the ArrayAdapter default.
     */
    private class ChooseDestinationAdapter(context: Context, locations: List<Entity.Location>) : ArrayAdapter<Entity.Location>(context, 0, locations) {
        private val inflater = LayoutInflater.from(context)
        var clickListener: OnLocationClickListener? = null
        var showEntityCount: Boolean = false

        inner class Holder(val name: TextView, val total: TextView)

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val location = getItem(position)!!
            val holder: Holder
            val view: View
            /**
             * Colors and padding are applied only when a row is first inflated; recycled rows keep
             * them and just get new text.
             */
            if (convertView == null) {
                view = inflater.inflate(R.layout.choose_destination_layout, parent, false)
                val name = view.findViewById<TextView>(R.id.name)
                val total = view.findViewById<TextView>(R.id.total)
                holder = Holder(name, total)
                holder.name.setTextColor(ConfigurationManager.mainTextColor)
                BaseApp.theme.setColorsOnButtonOverWhite(holder.total)
                // Zeroes the left and right padding after the theme is applied, keeping the top
                // and bottom padding.
                holder.total.setPadding(0, holder.total.paddingTop, 0, holder.total.paddingBottom)
                view.tag = holder
            } else {
                view = convertView
                holder = convertView.tag as ChooseDestinationFragment.ChooseDestinationAdapter.Holder
            }
            holder.name.text = location.name2
            Log.d(TAG, "Location %s entity count: %d members: %d", location.name, location.entityCount, location.members.size)
            /**
             * With showEntityCount the count is location.entityCount; otherwise it is the number
             * of sub-locations, for example 3 when location.locations holds three items. The text
             * is left unchanged when that list is null.
             */
            if (showEntityCount) {
                holder.total.text = location.entityCount.toString()
            } else {
                if (location.locations != null) {
                    holder.total.text = location.locations!!.size.toString()
                }
            }
            /**
             * The listener is rebound on every call so a recycled row reports the location now at
             * its position, and a null clickListener makes taps do nothing.
             */
            view.setOnClickListener { clickListener?.onLocationClicked(location) }
            return view
        }

        companion object {

            private const val TAG = "ChooseDestinationAdapter"
        }
    }

    companion object {

        fun newInstance(locations: List<Entity.Location>, locationClickListener: OnLocationClickListener, showEntityCount: Boolean): ChooseDestinationFragment {
            val fragment = ChooseDestinationFragment()
            fragment.clickListener = locationClickListener
            fragment.locationsList = locations
            fragment.showEntityCount = showEntityCount
            return fragment
        }
    }
}
