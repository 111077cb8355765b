package com.zalletra.screens

import pt.beware.RouteCore.UI.BaseRouteCoreGoogleMapBridge

/**
 * A page whose contents can be shown on the screen's map; null while it has nothing to show.
 */
interface FragmentWithPoints {
    var mapOptions: BaseRouteCoreGoogleMapBridge.RCMapOptions?
}
