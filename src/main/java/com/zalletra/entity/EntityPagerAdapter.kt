/*
 * Supplies the tab pages of the entity screen. The tab list is built once in the constructor from
 * the current Entity: the info tab always comes first, and the contacts, facilities and nearby
 * tabs are added only when their conditions hold. getItem, getPageTitle, analytics and getTab each
 * map a position through that list to a ViewType, and getCount is its size. REQUESTS has branches
 * in those methods, but init does not add it.
 */
package com.zalletra.entity

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager

import com.zalletra.common.keys.StatisticConstants
import com.zalletra.screens.NearbyListFragment
import com.zalletra.screens.model.ViewType
import com.zalletra.services.Entity
import com.zalletra.util.FragmentStatePagerWithIconAdapter

import pt.beware.common.Localization

class EntityPagerAdapter(fm: FragmentManager) : FragmentStatePagerWithIconAdapter(fm) {

    internal var tabs: ArrayList<ViewType> = arrayListOf()
    /**
     * The entity is read once when the adapter is created; init dereferences it with !!, so a null
     * entity throws during construction.
     */
    private val entity = Entity.getEntity()

    init {
        // The order of the adds sets the tab order; for example, with no contacts and no
        // facilities the list is [ENTITY_INFO, NEARBY], so position 1 is NEARBY.
        tabs.add(ViewType.ENTITY_INFO)
        if (ContactsFragment.getContacts().isNotEmpty())
            tabs.add(ViewType.CONTACTS)
        if (entity!!.canShowFacilities())
            tabs.add(ViewType.FACILITIES)
        // The nearby tab is left out when the entity already shows nearby content in home, even if
        // it could show it.
        if (!entity.isNearbyInHome() && entity.canShowNearBy())
            tabs.add(ViewType.NEARBY)
    }

    /**
     * A new fragment is created on every call, and a type without a branch returns null.
     */
    override fun getItem(position: Int): Fragment? {
        val type: ViewType? = tabs.get(position)
        var f: Fragment? = null
        when (type) {
            ViewType.ENTITY_INFO -> f = InfoFragment()
            ViewType.CONTACTS -> f = ContactsFragment()
            ViewType.FACILITIES -> f = FacilitiesFragment()
            ViewType.REQUESTS -> f = RequestsEntityFragment()
            ViewType.NEARBY -> f = NearbyListFragment.newInstance()
            else -> {}
        }

        return f
    }

    /**
     * Sends the statistics event that matches the tab at this position, passing the entity; a type
     * without a branch sends nothing.
     */
    fun analytics(position: Int): Unit  {
        val type: ViewType = tabs.get(position)
        when (type) {
            ViewType.ENTITY_INFO -> return StatisticConstants.Accommodation.info(entity!!)
            ViewType.CONTACTS -> return StatisticConstants.Accommodation.contacts(entity!!)
            ViewType.FACILITIES -> return StatisticConstants.Accommodation.facilities(entity!!)
            ViewType.REQUESTS -> return StatisticConstants.Accommodation.requests(entity!!)
            ViewType.NEARBY -> return StatisticConstants.Accommodation.listNearBy(entity!!)
            else -> {}
        }
    }

    fun getTab(position: Int): ViewType = tabs.get(position)

    /**
     * The facilities and nearby titles come from the entity, given a fallback localization key,
     * and the other titles come straight from Localization.tf.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        val type: ViewType = tabs.get(position)
        var s: CharSequence? = null
        when (type) {
            ViewType.ENTITY_INFO -> s = Localization.tf("Label_wdaa_info")
            ViewType.CONTACTS -> s = Localization.tf("Label_wdaa_contacts")
            ViewType.FACILITIES -> s = entity!!.getFacilitiesLabel("Label_wdaa_instalations")
            ViewType.REQUESTS -> s = Localization.tf("Label_wdaa_requests_tab")
            ViewType.NEARBY -> s = entity!!.getNearByLabel("Label_wdaa_nearby")
            else -> {}
        }

        return s
    }

    override fun getCount(): Int {
        return tabs.size
    }

}
