/*
 * Adapts a named coordinate to the map bridge's item interface, which always reports a location
 * and never a title.
 */
package com.zalletra.ads

import pt.beware.RouteCore.UI.BaseRouteCoreGoogleMapBridge

class AdMapItem(private val name: String, val lat: Double, val lng: Double): BaseRouteCoreGoogleMapBridge.MapItem {
    override fun getName(): String = name
    override fun hasLocation(): Boolean = true
    override fun getItemLatitude(): Double = lat
    override fun getItemLongitude(): Double = lng
    override fun getTitle(): String? = null
}
