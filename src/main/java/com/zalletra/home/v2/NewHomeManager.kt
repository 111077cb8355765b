/*
 * Owns the home screen's vertical RecyclerView and fills it with sections built from HomeMenuItem
 * values. setup must run before setupAdapter, because verticalList is lateinit and is assigned
 * only there. setupAdapter orders the sections as header, entity, shortcuts, an optional small ad,
 * one generic section per remaining item group, an optional medium ad, then the footer. It logs
 * the result and installs a NewHomeAdapter.
 */
package com.zalletra.home.v2

import android.support.v7.widget.PreCachingLinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.renleren.common.extensions.splitIf
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.zalletra.R
import com.zalletra.app.BaseApp
import com.zalletra.guest.GuestHelper
import com.zalletra.home.HomeActivity
import com.zalletra.home.HomeMenuItem
import com.zalletra.services.ConfigurationManager
import kotlin.math.roundToInt

class NewHomeManager(val activity: HomeActivity) {

    private lateinit var verticalList : RecyclerView

    companion object {
        private const val TAG = "NewHomeManager"
    }

    fun setup() {

        activity.setContentView(R.layout.recycler_view)

        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        list.layoutManager = PreCachingLinearLayoutManager(activity)
        list.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        list.scrollBarSize = (2 * ImageUtils.getDensity()).roundToInt()

        verticalList = list

    }

    fun setupAdapter(items: List<HomeMenuItem>) {

        // Throws NullPointerException if no configuration is loaded; logoBC below is forced the
        // same way.
        val c = ConfigurationManager.getConfiguration()!!

        val s = mutableListOf<NewHomeMenuSection>()

        s.add(NewHomeMenuSection.Header(c.logoBC!!, BaseApp.theme.getNavBarBackgroundColor()))

        // Groups are formed on whether an item has header text; si[0][0] below throws when items
        // is empty.
        val si = items.splitIf { it.headerText != null }

        // Without a header on the first group, the first two groups form the entity section
        val i = if (si[0][0].headerText == null) {
            // Merges groups 0 and 1; the header is the first non-blank headerText among them, else
            // "". With groups g0 to g3 this leaves g2 and g3 as generic sections.
            val entityList = si.take(2).flatten()
            s.add(NewHomeMenuSection.Entity(entityList.firstOrNull { !it.headerText.isNullOrBlank() }?.headerText ?: "", entityList))
            si.drop(2)
        } else {
            // The first group alone becomes the entity, and every later group is generic.
            s.add(NewHomeMenuSection.Entity(si[0][0].headerText ?: "", si[0]))
            si.drop(1)
        }

        s.add(NewHomeMenuSection.Shortcuts())

        if (GuestHelper.get.hasAds()) s.add(NewHomeMenuSection.SmallAd())

        // Each group is titled by its first item's headerText, or "" when null.
        s.addAll(i.map { NewHomeMenuSection.Generic(it.first().headerText ?: "", it) })

        if (GuestHelper.get.hasAds()) {
            // The medium ad goes after the generic sections only when there are at least two.
            if (i.size >= 2) {
                s.add(NewHomeMenuSection.MediumAd())
            }
        }

        s.add(NewHomeMenuSection.Footer())

        Log.i(TAG, "------------------------------")
        // Output relies on data-class toString and the overrides in NewHomeMenuSection.
        Log.i(TAG, s.joinToString("\n"))
        Log.i(TAG, "------------------------------")

        verticalList.adapter = NewHomeAdapter(activity, s)
    }

}
