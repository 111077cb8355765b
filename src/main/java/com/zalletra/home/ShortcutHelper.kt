/*
 * Assembles the home screen's shortcut items, each with a name, icon URL and launch intent. View
 * shortcuts come first, then request shortcuts. The list is kept in _shortcuts and rebuilt only on
 * the first call or when cached is false. Both the configuration and the entity must already be
 * loaded, or the non-null assertions throw.
 */
package com.zalletra.home

import android.content.Intent
import com.zalletra.app.Router
import com.zalletra.content.EntityDetailActivity
import com.zalletra.requests.RequestFormActivity
import com.zalletra.screens.model.AppScreen
import com.zalletra.screens.model.AppView
import com.zalletra.screens.model.ViewType
import com.zalletra.services.ConfigurationManager
import com.zalletra.services.Entity
import com.zalletra.services.RequestType

class ShortcutHelper(val activity: HomeActivity) {

    companion object {
        private const val TAG = "ShortcutHelper"
    }

    private var _shortcuts: List<ShortcutAdapter.ShortcutItem>? = null

    fun getShortcuts(cached: Boolean = true): List<ShortcutAdapter.ShortcutItem> {

        if (!cached || _shortcuts == null) {
            val shortcuts = getShortcutsForAnyViews() ?: emptyList()
            val items = shortcuts.toMutableList()

            // Request shortcuts are appended after all view shortcuts. Requests whose requestType
            // is null are skipped.
            Entity.getEntity()!!.entityRequests.forEach { er ->
                er.requestType?.also { requestType ->
                    val shortcut = buildShortcutForRequest(er, requestType)
                    items.add(shortcut)
                }
            }

            _shortcuts = items
        }

        return checkNotNull(_shortcuts)
    }

    private fun getShortcutsForAnyViews(): List<ShortcutAdapter.ShortcutItem>? {

        var shortcuts: List<ShortcutAdapter.ShortcutItem>? = null

        // An empty view list leaves shortcuts null, which getShortcuts turns into an empty list.
        val viewsToShow = ConfigurationManager.getConfiguration()!!.getViewsWithShortcuts()

        if (viewsToShow.isNotEmpty()) {
            shortcuts = viewsToShow
                .map { buildShortcutForView(it) }
        }

        return shortcuts
    }

    private fun buildShortcutForView(view: AppView): ShortcutAdapter.ShortcutItem {
        // ENTITY_INFO views open the entity detail screen directly; any other type goes through a
        // Router intent for a screen built from the view.
        val intent = if (view.type == ViewType.ENTITY_INFO) {
            Intent(activity, EntityDetailActivity::class.java)
        } else {
            val appScreen = AppScreen.makeScreen(view)
            Router.getSingleScreenIntent(activity, appScreen)
        }

        // Throws if a view returned by getViewsWithShortcuts lacks a shortcut name or icon.
        return ShortcutAdapter.ShortcutItem(
            name = view.shortcutName!!,
            iconUrl = view.shortcutIcon!!,
            intent = intent
        )
    }

    private fun buildShortcutForRequest(er: Entity.EntityRequest, requestType: RequestType): ShortcutAdapter.ShortcutItem {
        val intent = RequestFormActivity.getIntent(activity, er, true)

        return ShortcutAdapter.ShortcutItem(
            name = requestType.name,
            iconUrl = requestType.icon,
            intent = intent
        )
    }
}
