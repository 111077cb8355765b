/*
 * Turns the configured app screens into home-menu entries, sorted by display order and kept only
 * if their type is in a supported set. get and get2 differ only in that get2 also admits ENTITY
 * screens. Each kept screen becomes a HomeMenuItem with a bundled fallback image chosen by type
 * and a launch intent chosen by type. AppViewHelpers then receives that intent together with its
 * screen.
 */
package com.zalletra.home

import android.content.Context
import android.content.Intent

import com.renleren.common.utils.Log
import com.renleren.common.utils.UrlUtils
import com.zalletra.R
import com.zalletra.collections.CollectionListActivity
import com.zalletra.content.EntityDetailActivity
import com.zalletra.events.AgendaActivity
import com.zalletra.localExpert.LocalExpertActivity
import com.zalletra.places.PlacesActivity
import com.zalletra.screens.GenericActivity
import com.zalletra.screens.model.AppScreen
import com.zalletra.screens.model.ScreenType
import com.zalletra.screens.model.ViewType
import com.zalletra.services.ConfigurationManager
import com.zalletra.util.AppViewHelpers

import java.util.EnumSet

class HomeMenuItemBuilder(val context: Context) {
    private val TAG = this::class.java.simpleName

    /**
     * Read once at construction; the !! throws if no configuration has been loaded, so the builder
     * must only be created after one exists.
     */
    private val config = ConfigurationManager.getConfiguration()!!

    private val supportedScreenTypes = EnumSet.of(
        ScreenType.PLACES,
        ScreenType.COLLECTIONS,
        ScreenType.EVENTS,
        ScreenType.LOCAL_EXPERT,
        ScreenType.Unknown
    )

    /**
     * Same as supportedScreenTypes plus ENTITY, used by get2.
     */
    private val newSupportedScreenTypes = EnumSet.of(
        ScreenType.ENTITY,
        ScreenType.PLACES,
        ScreenType.COLLECTIONS,
        ScreenType.EVENTS,
        ScreenType.LOCAL_EXPERT,
        ScreenType.Unknown
    )

    fun get() = toHomeMenuItems(config.screens, supportedScreenTypes)
    fun get2() = toHomeMenuItems(config.screens, newSupportedScreenTypes)

    private fun toHomeMenuItems(screens: List<AppScreen>, supportedScreenTypes: EnumSet<ScreenType>): List<HomeMenuItem> {
        // Sorting happens before filtering, and sortedBy is stable, so screens with equal
        // displayOrder keep their configuration order.
        return screens.sortedBy { it.displayOrder }.filter { it.type in supportedScreenTypes }.map { toHomeMenu(it) }
    }

    private fun toHomeMenu(appScreen: AppScreen): HomeMenuItem {
        val name = appScreen.name
        val screenType = appScreen.type
        val headerText = appScreen.header
        val headerIcon = appScreen.icon
        val remoteImage = appScreen.image
        // Null for types without a bundled drawable, leaving only imageUrl.
        val localImage = getDefaultImage(screenType)
        val intent = getIntent(appScreen)
        val screenId = appScreen.id

        return HomeMenuItem(
            name = name,
            screenType = screenType,
            imageRes = localImage,
            imageUrl  = remoteImage,
            intent = intent,
            headerText = headerText,
            headerIcon = headerIcon,
            screenId = screenId
        )
    }

    private fun getIntent(appScreen: AppScreen): Intent? {
        val screenType = appScreen.type
        // Each supported type opens its own activity; ENTITY only reaches here through get2.
        val intent: Intent? = when (screenType) {
            ScreenType.ENTITY -> {
                Intent(context, EntityDetailActivity::class.java)
            }
            ScreenType.PLACES -> {
                Intent(context, PlacesActivity::class.java)
            }
            ScreenType.COLLECTIONS -> {
                Intent(context, CollectionListActivity::class.java)
            }
            ScreenType.EVENTS -> {
                Intent(context, AgendaActivity::class.java)
            }
            ScreenType.LOCAL_EXPERT -> {
                Intent(context, LocalExpertActivity::class.java)
            }
            // An Unknown screen opens in the browser when it is a single flagged web view, and in
            // GenericActivity otherwise.
            ScreenType.Unknown -> {
                openInBrowserIntent(appScreen) ?: Intent(context, GenericActivity::class.java)
            }
            else -> {
                // Types not handled above log a warning and yield a null intent.
                Log.w(TAG, "getIntent for screen type $screenType not implemented.")
                null
            }
        }
        // The possibly null intent and its screen go through AppViewHelpers, and its result is
        // what the item stores.
        return AppViewHelpers.setAppScreenExtra(intent, appScreen)
    }

    // Only a screen with a single web view flagged to open in the browser gets a browser intent.
    private fun openInBrowserIntent(appScreen: AppScreen): Intent? {
        return appScreen.views.singleOrNull()
            ?.takeIf { it.type == ViewType.WEBVIEW && it.openInBrowser == true }
            ?.webViewURL
            ?.let { UrlUtils.intentForUrl(it) }
    }

    /**
     * Only PLACES, COLLECTIONS and EVENTS have a bundled image; every other type gets null.
     */
    private fun getDefaultImage(type: ScreenType): Int? = when (type) {
        ScreenType.PLACES -> R.drawable.pontos_de_interesse
        ScreenType.COLLECTIONS -> R.drawable.rotas
        ScreenType.EVENTS -> R.drawable.eventos
        else -> null
    }
}
