/*
 * Toggles a map panel inside a GenericActivity. update() stores the map options and either
 * installs or clears a map button on the nav bar, and that button's clicks show or hide the map
 * container. The map fragment is created lazily on the first show, added under the tag "MAP" and
 * kept in mapFragment. Later option changes are pushed into the existing fragment instead of
 * recreating it. Because mapWrapper defaults to looking up mapContainerId in the activity, the
 * activity's layout must already be set when this is constructed.
 */
package com.zalletra.screens

import android.content.Context
import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.renleren.common.utils.MSDrawable
import com.zalletra.app.BaseApp
import com.zalletra.common.ImageCache
import com.zalletra.maps.MySightMapFragment
import pt.beware.RouteCore.UI.BaseRouteCoreGoogleMapBridge.RCMapOptions

class MapInjector(private val activity: GenericActivity, private val mapContainerId: Int, private val mapWrapper: ViewGroup = activity.findViewById<ViewGroup>(mapContainerId) ) {

    private var options: RCMapOptions? = null
    private var mapFragment: MySightMapFragment? = null

    /**
     * Built on first use. Both icons must be present in ImageCache, or the !! throws. The normal
     * state shows the open icon and the selected state shows the close icon, both tinted with the
     * nav bar text colour.
     */
    private val mapButtonDrawable by lazy {
        val opDrawable = ImageCache.instance.getIcon(ImageCache.Icon.MAP_OPEN)
        val clDrawable = ImageCache.instance.getIcon(ImageCache.Icon.MAP_CLOSE)
        val color = BaseApp.theme.getNavBarTextColor()
        MSDrawable(activity.resources).normal(opDrawable!!, color).selected(clDrawable!!, color).build()
    }
    
    private fun showMapIcon() {

        // The view's selected flag serves as the toggle. An unselected button calls showMap(true)
        // and then flips to selected, so the icon switches to close.
        activity.navBar.setRightButton(mapButtonDrawable) { view ->
            showMap(!view.isSelected)
            view.isSelected = !view.isSelected
        }
    }

    private fun hideMapIcon() {
        activity.navBar.setSpaceOnRight()
    }

    private fun showMap(show: Boolean) {
        // Close keyboard
        val currentFocus = activity.currentFocus
        if (currentFocus != null) {
            // The soft keyboard is hidden before the map appears or disappears. For an EditText,
            // the parent is made focusable in touch mode so that focus can leave the field when it
            // is cleared.
            if (currentFocus is EditText) {
                (currentFocus.parent as? ViewGroup)?.isFocusableInTouchMode = true
                currentFocus.clearFocus()
                val imm = currentFocus.getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0)
            } else {
                val imm = currentFocus.getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0)
            }
        }


        mapWrapper.visibility = if (show) View.VISIBLE else View.GONE
        // The fragment is added only once. Hiding just sets the container to GONE, and the
        // fragment stays attached and keeps its state.
        if (show && mapFragment == null) {
            val fragment = MySightMapFragment()
            fragment.setRCMapOptions(options)

            // This assumes that the GenericActivity is a FragmentActivity.
            val fragmentManager = (activity as FragmentActivity).supportFragmentManager
            val tx = fragmentManager.beginTransaction()
            tx.add(mapContainerId, fragment, "MAP")
            tx.commit()
            mapFragment = fragment
        }
    }

    fun update(options: RCMapOptions?) {
        if (options == null) {
            this.options = null
            hideMapIcon()
            showMap(false)
        } else {
            // Options equal to the stored ones are ignored, so repeated updates do not reinstall
            // the button or reconfigure the map.
            if (this.options == options) return
            this.options = options

            showMapIcon()
            mapFragment?.setRCMapOptions(options)
        }
    }
}
