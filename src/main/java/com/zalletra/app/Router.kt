/*
 * Builds the Android Intents that open the app's screens, and starts a few of them directly.
 * Detail screens go through a PlaceIntentBuilder aimed at ContentDetailActivity or ArActivity;
 * plain list screens are bare Intents for their activity class. Generic single-view screens wrap
 * an AppView in an AppScreen and pass it to GenericActivity through AppViewHelpers. Intents for
 * SplashScreen clear the current task and differ only in the extra they carry. Router keeps no
 * state, so calls can come in any order.
 */
package com.zalletra.app

import android.content.Context
import android.content.Intent

import com.renleren.common.utils.UrlUtils
import com.zalletra.ads.Ad
import com.zalletra.ar.ArActivity
import com.zalletra.changelocation.ChooseGroupMemberActivity
import com.zalletra.collections.CollectionListActivity
import com.zalletra.concierge.views.ProfileActivity
import com.zalletra.content.Content
import com.zalletra.content.ContentDetailActivity
import com.zalletra.content.EntityDetailActivity
import com.zalletra.content.PlaceIntentBuilder
import com.zalletra.entity.EntityIntent
import com.zalletra.events.AgendaActivity
import com.zalletra.home.HomeActivity
import com.zalletra.localExpert.LocalExpertActivity
import com.zalletra.places.PlacesActivity
import com.zalletra.screens.GenericActivity
import com.zalletra.screens.model.AppScreen
import com.zalletra.screens.model.AppView
import com.zalletra.screens.model.ScreenType
import com.zalletra.screens.model.ViewContent
import com.zalletra.screens.model.ViewType
import com.zalletra.services.ConfigurationManager
import com.zalletra.settings.SettingsActivity
import com.zalletra.util.AppViewHelpers

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

import pt.beware.RouteCore.Event
import pt.beware.RouteCore.Point
import pt.beware.RouteCore.Route

object Router {

    private const val TAG = "Router"

    /**
     * Returns the builder itself rather than a built Intent, so the caller can set parameters
     * before calling build().
     */
    @JvmStatic
    fun getPlaceDetailIntentBuilder(context: Context): PlaceIntentBuilder {
        return PlaceIntentBuilder(context, ContentDetailActivity::class.java)
    }

    @JvmStatic
    fun getEventDetailIntent(context: Context, eventId: Int): Intent {
        return PlaceIntentBuilder(context, ContentDetailActivity::class.java)
                .eventId(eventId)
                .build()
    }

    /**
     * Same result as the Int overload, with the id read from event.id.
     */
    @JvmStatic
    fun getEventDetailIntent(context: Context, event: Event): Intent {
        return PlaceIntentBuilder(context, ContentDetailActivity::class.java)
                .eventId(event.id)
                .build()
    }

    @JvmStatic
    fun getCollectionDetailIntent(context: Context, collectionId: Int): Intent {
        return PlaceIntentBuilder(context, ContentDetailActivity::class.java)
                .collection(collectionId)
                .build()
    }

    @JvmStatic
    fun getCollectionDetailIntent(context: Context, collection: Route): Intent {
        return PlaceIntentBuilder(context, ContentDetailActivity::class.java)
                .collection(collection.id!!)
                .build()
    }

    @JvmStatic
    fun getEntityIntent(context: Context): Intent {
        return Intent(context, EntityDetailActivity::class.java)
    }

    /**
     * Delegates to EntityIntent.getIntent with the position; the overload above carries no extras.
     */
    @JvmStatic
    fun getEntityIntent(context: Context, position: Int): Intent {
        return EntityIntent.getIntent(context, position, EntityDetailActivity::class.java)
    }

    @JvmStatic
    fun getSingleScreenIntent(context: Context, screen: AppScreen): Intent? {
        val intent = Intent(context, GenericActivity::class.java)
        return AppViewHelpers.setAppScreenCustom(intent, screen)
    }

    @JvmStatic
    fun getSingleViewIntent(context: Context, view: AppView?): Intent? {
        // A null view yields a null Intent without building an AppScreen, which lets the
        // configuration lookups below pass a missing view through.
        return if ((view != null)) getSingleScreenIntent(context, AppScreen.makeScreen(view)) else null
    }

    @JvmStatic
    fun getWebViewIntent(context: Context, url: String, title: String): Intent {
        return AppView.makeWebView(url, title)?.let { getSingleScreenIntent(context, AppScreen.makeScreen(it)) }!!
    }

    @JvmStatic
    fun startWebViewIntent(context: Context, url: String, title: String) {
        context.startActivity(AppView.makeWebView(url, title)?.let { getSingleScreenIntent(context, AppScreen.makeScreen(it)) }!!)
    }

    @JvmStatic
    fun getContactsIntent(context: Context): Intent? {
        return getSingleViewIntent(context, ConfigurationManager.getConfiguration()!!.getViewOfScreen(ViewType.CONTACTS, ScreenType.ENTITY))
    }

    @JvmStatic
    fun getFacilitiesIntent(context: Context): Intent? {
        return getSingleViewIntent(context, ConfigurationManager.getConfiguration()!!.getViewOfScreen(ViewType.FACILITIES, ScreenType.ENTITY))
    }

    @JvmStatic
    fun getNearbyIntent(context: Context): Intent? {
        return getSingleViewIntent(context, ConfigurationManager.getConfiguration()!!.getViewOfScreen(ViewType.NEARBY, ScreenType.ENTITY))
    }

    @JvmStatic
    fun getRequestsIntent(context: Context): Intent? {
        return getSingleScreenIntent(context, AppScreen.makeScreen("Label_wdaa_requests_tab", ViewType.REQUESTS))
    }

    @JvmStatic
    fun getArIntent(context: Context, point: Point): Intent {
        return PlaceIntentBuilder(context, ArActivity::class.java).point(point).build()
    }

    @JvmStatic
    fun getEntityArIntent(context: Context): Intent {
        return ArActivity.getIntentForEntity(context)!!
    }

    @JvmStatic
    fun getHomeIntent(context: Context): Intent {
        return Intent(context, HomeActivity::class.java).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
    }

    /**
     * Every SplashScreen Intent here uses FLAG_ACTIVITY_CLEAR_TASK with FLAG_ACTIVITY_NEW_TASK.
     * Android honours CLEAR_TASK only together with NEW_TASK, and the pair clears the existing
     * task so SplashScreen becomes its root. This variant adds "delete_data" = true.
     */
    @JvmStatic
    fun getFullSyncIntent(context: Context): Intent = Intent(context, SplashScreen::class.java).putExtra("delete_data", true)
            .apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

    @JvmStatic
    @JvmOverloads
    fun getSyncIntent(context: Context, pendingMessage: String? = null): Intent {
        return Intent(context, SplashScreen::class.java)
                .apply {
                    if (pendingMessage != null) putExtra("txt", pendingMessage)
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
    }

    /**
     * Same flags as the other SplashScreen Intents, with "download_all" = true.
     */
    @JvmStatic
    fun getSyncDownloadAllIntent(context: Context): Intent = Intent(context, SplashScreen::class.java).putExtra("download_all", true)
            .apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

    /**
     * Same flags again, with "simple" = true.
     */
    @JvmStatic
    fun getQuickSyncIntent(context: Context): Intent = Intent(context, SplashScreen::class.java).putExtra("simple", true)
            .apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

    @JvmStatic
    fun getGroupMemberListIntent(context: Context): Intent {
        // Sets the "NO_BACK" extra to true.
        return Intent(context, ChooseGroupMemberActivity::class.java)
                .putExtra("NO_BACK", true)
    }

    @JvmStatic
    fun getViewContentIntent(context: Context, viewContent: ViewContent): Intent {
        return PlaceIntentBuilder(context, ContentDetailActivity::class.java)
                .viewContent(viewContent)
                .build()
    }

    @JvmStatic
    fun getPlaceListIntent(context: Context): Intent {
        return Intent(context, PlacesActivity::class.java)
    }

    @JvmStatic
    fun getCollectionListIntent(context: Context): Intent {
        return Intent(context, CollectionListActivity::class.java)
    }

    @JvmStatic
    fun getLocalExpertListIntent(context: Context): Intent {
        return Intent(context, LocalExpertActivity::class.java)
    }

    @JvmStatic
    fun getEventListIntent(context: Context): Intent {
        return Intent(context, AgendaActivity::class.java)
    }

    @JvmStatic
    fun getContentIntent(context: Context, content: Content<*>): Intent {
        return PlaceIntentBuilder(context, ContentDetailActivity::class.java)
                .content(content)
                .build()
    }

    @JvmStatic
    fun getPlaceListForCategoryIntent(context: Context, categoryCode: String): Intent {
        return Intent(context, PlacesActivity::class.java)
                .putExtra("selected_category", categoryCode)
    }

    @JvmStatic
    fun getCallPhoneIntent(phoneNumber: String): Intent {
        return UrlUtils.intentForUrl("tel:$phoneNumber")
    }

    @JvmStatic
    fun getAdDescriptionIntent(context: Context, ad: Ad): Intent {
        return PlaceIntentBuilder(context, ContentDetailActivity::class.java)
                .ad(ad)
                .build()
    }

    @JvmStatic
    fun getSettingsIntent(context: Context): Intent {
        return Intent(context, SettingsActivity::class.java)
    }

    @JvmStatic
    fun userProfileIntent(context: Context): Intent {
        return Intent(context, ProfileActivity::class.java)
    }

    @JvmStatic
    fun getShowPushNotificationTextIntent(context: Context, pendingMessage: String): Intent {
        return Intent(context, SplashScreen::class.java).apply {
            putExtra("txt", pendingMessage)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    /**
     * Starts the Intent from getSettingsIntent on the given context.
     */
    @JvmStatic
    fun startSettings(context: Context) {
        context.startActivity(getSettingsIntent(context))
    }

    /**
     * Starts the Intent from userProfileIntent on the given context.
     */
    @JvmStatic
    fun startUserProfile(context: Context) {
        context.startActivity(userProfileIntent(context))
    }

}
