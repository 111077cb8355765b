/*
 * Builds the entity screen's tab pager and handles two smaller entity actions: wrapping the
 * entity's multimedia URLs in a finished task, and logging and recording a directions request.
 * initTabs picks the adapter from the loaded configuration. With no ENTITY screen it uses a fixed
 * EntityPagerAdapter; otherwise a ScreenPagerAdapter built from that screen's views. In both cases
 * it hooks page selection to the adapter's analytics before attaching the adapter to the pager and
 * tab layout. It then moves to the requested tab, so analytics runs once for the initial page.
 */
package com.zalletra.entity

import android.location.Location
import android.support.v4.app.FragmentManager
import android.support.v4.view.ViewPager

import bolts.Task

import com.renleren.common.utils.Log
import com.zalletra.common.keys.StatisticConstants
import com.zalletra.customViews.tabs.SlidingTabLayout
import com.zalletra.screens.GenericActivity
import com.zalletra.screens.model.AppViewTab
import com.zalletra.screens.model.ScreenType
import com.zalletra.services.ConfigurationManager
import com.zalletra.services.Entity
import com.zalletra.util.FragmentStatePagerWithIconAdapter

object EntityUtils {

    private val TAG = "EntityUtils"

    @JvmStatic
    fun getEntityOrLocationMultimedias(entity: Entity): Task<List<String>> {
        // Task.forResult gives an already completed task, so continuations chained by callers get
        // the URLs without waiting on any background work.
        return Task.forResult(entity.multimediaUrls)
    }

    /**
     * Runs when directions to the entity are asked for on its map, before the map offers the apps
     * that give them; it records the request.
     */
    @JvmStatic
    fun openDirections(entity: Entity, location: Location) {
        Log.d(TAG, "Directions to entity ${entity.id} at ${location.latitude},${location.longitude}")
        StatisticConstants.Accommodation.directions(entity, StatisticConstants.AppForDirections.GMAPS)
    }

    @JvmStatic fun initTabs(tabLayout: SlidingTabLayout, pager: ViewPager, fragmentManager: FragmentManager, initialTabIndex: Int): FragmentStatePagerWithIconAdapter {

        // Throws if no configuration is loaded yet, so this must run only after configuration is
        // available.
        val configuration = ConfigurationManager.getConfiguration()!!

        val screen = configuration.getScreen(ScreenType.ENTITY)

        val adapter: FragmentStatePagerWithIconAdapter

        // No configured ENTITY screen means the built-in tab set of EntityPagerAdapter is used.
        if (screen == null) {
            val pagerAdapter = EntityPagerAdapter(fragmentManager)

            pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    pagerAdapter.analytics(position)
                }
            })

            adapter = pagerAdapter

        } else {
            // A screen whose views list is null produces an adapter with no tabs, so the
            // initial-tab step below is skipped.
            val pagerAdapter = GenericActivity.ScreenPagerAdapter(
                fragmentManager, screen,
                (screen.views?.map { AppViewTab(it) } ?: emptyList()))

            pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    pagerAdapter!!.analytics(position)
                }
            })

            adapter = pagerAdapter
        }

        pager.adapter = adapter
        tabLayout.setViewPager(pager)
        tabLayout.distributeEvenlyIfFits()

        // Trigger the initial page and analytics, only when there are pages
        if (adapter.getCount() > 0) {
            // For a pager still at page 0, an initialTabIndex of 0 takes the direct analytics
            // path, while 2 reaches analytics through the page-change listener.
            val alreadyShown = pager.currentItem == initialTabIndex
            pager.currentItem = initialTabIndex
            // Setting currentItem to the page already shown does not fire onPageSelected, so in
            // that case the initial tab's analytics is called directly.
            if (alreadyShown) when (adapter) {
                is EntityPagerAdapter -> adapter.analytics(initialTabIndex)
                is GenericActivity.ScreenPagerAdapter -> adapter.analytics(initialTabIndex)
                else -> {}
            }
        }
        return adapter
    }

}
