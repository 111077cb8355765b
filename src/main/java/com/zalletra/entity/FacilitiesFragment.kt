/*
 * Shows the current entity's facilities as a list of rows, with at most one row expanded at a
 * time, and can pad the booking button's container so the button sits near the bottom of the
 * visible area. onViewCreated builds the list from Entity.getEntity(). Becoming visible to the
 * user starts the footer adjustment, which waits for a layout pass of the list. That subscription
 * is replaced on each new adjustment and disposed in onDestroyView. View holders keep a bind
 * counter so an icon that loads late is applied only if the holder was not rebound meanwhile.
 */
package com.zalletra.entity

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout

import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView
import com.zalletra.R
import com.zalletra.common.keys.StatisticConstants
import com.zalletra.services.Entity
import com.zalletra.ui.IconInCircle
import com.jakewharton.rxbinding2.internal.VoidToUnit
import com.jakewharton.rxbinding2.view.RxView

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.internal.functions.Functions

import kotlin.math.roundToInt

class FacilitiesFragment : BaseFragment() {
    
    /**
     * Assigned in onViewCreated, and adjustFooterViews reads it.
     */
    private lateinit var list: ObservableRecyclerView
    private var bookingButton: Button? = null
    /**
     * Holds the pending footer adjustment, so at most one is active.
     */
    private var footerDisposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.i(TAG, "Loading Facilities")
        return inflater.inflate(R.layout.fragment_facilities, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        list = view.findViewById<ObservableRecyclerView>(R.id.scrollview) as ObservableRecyclerView
        addHeaderIfNeeded(list, view.findViewById<FrameLayout>(R.id.root) as FrameLayout)

        setAdapter(list)
    }

    override fun onDestroyView() {
        footerDisposable?.dispose()
        footerDisposable = null
        super.onDestroyView()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isVisibleToUser) return
        // Skips the adjustment while the fragment has no activity.
        if (activity == null) return
        adjustFooterViews()
    }

    private fun adjustFooterViews() {
        // Runs the padding attempt on each layout of the list until one succeeds; filter plus
        // firstOrError then end the stream after the first true.
        val single = RxView.layoutChanges(list).map(VoidToUnit)
                .map(Function<Unit, Boolean> {
                    val button = bookingButton ?: return@Function false
                    val buttonParent = button.parent as? ViewGroup ?: return@Function false

                    val root = view ?: return@Function false
                    val parent2 = root.parent as? ViewGroup ?: return@Function false

                    // The height of the fragment root's parent is taken as the space the footer
                    // must fit into.
                    val h = parent2.measuredHeight

                    // Walk up from the button's container until an ancestor fits the available height
                    var target: View = buttonParent.parent as? ViewGroup ?: return@Function false
                    // Climbs ancestors until one measures no taller than that space, giving up if
                    // the chain leaves the view tree.
                    while (target.measuredHeight > h) {
                        target = target.parent as? View ?: return@Function false
                    }

                    // With density 2, the 200 px margin, a target 1000 px high, a container at y
                    // 600 and a 100 px button give 1000 - 200 - 700 = 100 px of top padding; a
                    // negative result becomes 0.
                    buttonParent.setPadding(0, Math.max(0, (target.height - (100 * ImageUtils.getDensity()).roundToInt() - (buttonParent.y + button.measuredHeight)).toInt()), 0, 0)
                    true
                })
                .filter { it }
                .firstOrError()

        val tag = TAG
        footerDisposable?.dispose()
        // Errors are only logged and do not reach the caller.
        footerDisposable = single.subscribe(Functions.emptyConsumer(), Consumer<Throwable> { e ->
            Log.w(tag, "adjustFooterViews: error", e)
        })
    }

    fun setAdapter(recyclerView: ObservableRecyclerView) {
        val context = recyclerView.context
        val entity = Entity.getEntity()!!
        // Both lookups throw when no entity or facilities exist; the facilities are copied into a
        // new list that the adapter keeps.
        val items = ArrayList<Entity.Facility>(entity.getFacilities()!!)

        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = FacilitiesRecyclerAdapter(context, items)

        recyclerView.isNestedScrollingEnabled = false
    }

    class FacilitiesViewHolder(val view: CollapsibleIconTitleImageDescription) : RecyclerView.ViewHolder(view) {
        private var bindToken = 0

        fun bind(facility: Entity.Facility, expanded: Boolean) {
            // Each bind takes a new token. For example, bind A gets token 1, the holder is rebound
            // to B with token 2, and A's icon then arrives, sees 1 != 2 and is dropped.
            val token = ++bindToken
            view.title = facility.getName()

            view.description = facility.getDescription()
            // Collapses a doubled slash after "Upload" in the multimedia URL.
            view.multimedia(facility.getMultimediaURL()?.replace("Upload//", "Upload/"))
            view.url(facility.getLink())
            view.setDetailsVisible(expanded)

            view.isActivated = expanded
            view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            IconInCircle.iconInCircleAsync(facility.getIconURL(), 40).continueWith {
                val icon = it.result
                // Posting applies the icon on the view's thread, whatever thread the task
                // completes on.
                view.post {
                    if (token == bindToken) view.icon(icon)
                }
            }
        }
    }

    inner class FacilitiesRecyclerAdapter(var context: Context, var items: List<Entity.Facility>) : RecyclerView.Adapter<FacilitiesViewHolder>() {

        /**
         * Indexed in parallel with items.
         */
        val expandableItems: List<Boolean>
        /**
         * Holds -1 when no row is expanded.
         */
        var expandedPosition: Int
        val entity: Entity

        init {
            setHasStableIds(true)
            expandableItems = items.map { isExpandable(it) } // Computed once per item
            expandedPosition = -1
            entity = Entity.getEntity()!!
        }

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FacilitiesViewHolder =
                FacilitiesViewHolder(CollapsibleIconTitleImageDescription(context))

        /**
         * Positions work as stable ids because the items list is fixed for the adapter's lifetime.
         */
        override fun getItemId(position: Int): Long = position.toLong()

        override fun onBindViewHolder(holder: FacilitiesViewHolder, position: Int) {
            // The click listener uses this value captured at bind time; each change triggers a
            // rebind, so it stays current.
            val expand = expandedPosition == position
            holder.bind(items[position], expand)
            holder.itemView.setOnClickListener {
                // Rebinding happens on a later layout pass, after expandedPosition is updated
                // below, so the old row comes back collapsed. Example: row 2 open, tap expandable
                // row 5, and row 2 collapses while row 5 opens.
                if (expandedPosition >= 0 && expandedPosition != position) {
                    notifyItemChanged(expandedPosition)
                }
                if (expandableItems[position]) {
                    // Tapping the open row again sets -1, and that row closes.
                    expandedPosition = if (expand) -1 else position

                    notifyItemChanged(position)

                    if (!expand) {
                        // Recorded only when a row opens, not when it closes.
                        StatisticConstants.Accommodation.facilityDetail(entity)
                    }
                } else {
                    // Tapping a row with nothing to show only closes the open one.
                    expandedPosition = -1
                }
            }
        }

        /**
         * A row can expand when its description, multimedia URL or link has non-blank text.
         */
        private fun isExpandable(facility: Entity.Facility): Boolean =
                (!facility.getDescription().isNullOrBlank()) || (!facility.getMultimediaURL().isNullOrBlank()) || (!facility.getLink().isNullOrBlank())
    }
}
