package com.zalletra.content

import android.content.Context
import android.location.Location
import android.view.View
import android.widget.TextView
import com.renleren.common.utils.UrlUtils
import com.renleren.common.utils.uris.Cabify
import com.renleren.common.utils.uris.CityMapper
import com.renleren.common.utils.uris.Coordinates
import com.renleren.common.utils.uris.Uber
import com.zalletra.common.keys.StatisticConstants.AppForDirections
import com.zalletra.guest.AppInfo
import com.zalletra.guest.GuestHelper

/** Client id the ride requests are made with. */
private const val UBER_CLIENT_ID = "YOUR_UBER_CLIENT_ID"

// region Click listeners of the directions and ride buttons

/**
 * Asks Uber for a ride to the location; without the app the store page opens.
 */
fun uberClickListener(context: Context, location: Location, name: String, analyticsContent: Content<*>?) = View.OnClickListener {
    analyticsContent?.analyticsDirectionsApp(AppForDirections.UBER)
    UrlUtils.tryStartIntent(context, Uber.requestRide(context, UBER_CLIENT_ID, location, name))
}

/**
 * Opens directions to the location in Google Maps.
 */
fun gmapsClickListener(context: Context, location: Location, analyticsContent: Content<*>?) = View.OnClickListener {
    analyticsContent?.analyticsDirectionsApp(AppForDirections.GMAPS)
    Coordinates.tryGoogleMapsDirections(context, null, location.latitude, location.longitude)
}

/**
 * Asks Cabify for a ride to the location; without the app the store page opens.
 */
fun cabifyClickListener(context: Context, location: Location, name: String, analyticsContent: Content<*>?) = View.OnClickListener {
    GuestHelper.get().startCabifyRide(context, location, name, analyticsContent)
}

/**
 * Opens Citymapper with directions to the location; without the app the store page opens.
 */
fun cityMapperClickListener(analyticsContent: Content<*>?, context: Context, location: Location, name: String) = View.OnClickListener {
    analyticsContent?.analyticsDirectionsApp(AppForDirections.CITYMAPPER)
    UrlUtils.tryStartIntent(context, CityMapper.directions(context, location, name))
}

// endregion

// region Footer buttons

fun addUberView(viewList: MutableList<in TextView>, context: Context, location: Location, name: String, analyticsContent: Content<*>?) {
    viewList.add(ContentDetailFragment.createUberButton(context, location, name, analyticsContent))
}

fun addCabifyView(viewList: MutableList<in TextView>, context: Context, location: Location, name: String, analyticsContent: Content<*>?) {
    viewList.add(ContentDetailFragment.createCabifyButton(context, location, name, analyticsContent))
}

fun addCityMapperView(viewList: MutableList<in TextView>, context: Context, location: Location, name: String, analyticsContent: Content<*>?) {
    viewList.add(ContentDetailFragment.createCityMapperButton(context, location, name, analyticsContent))
}

fun isUberInstalled() = AppInfo(Uber.PKG).installed

fun isCabifyInstalled() = AppInfo(Cabify.PKG).installed

fun isCityMapperInstalled() = AppInfo(CityMapper.PKG).installed

// endregion
