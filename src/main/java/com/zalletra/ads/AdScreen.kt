/*
 * Lists the screens an ad can target, and category screens carry a parent name.
 */
package com.zalletra.ads

import pt.beware.common.Localization

sealed class AdScreen(val name: String, val parentName: String? = null) {
    object Lock : AdScreen("LOCK")
    object Saver : AdScreen("SAVER")
    object Places : AdScreen("PLACES")
    object Collections : AdScreen("COLLECTIONS")
    object Home : AdScreen("HOME")
    object Phone : AdScreen("PHONE")
    object Events : AdScreen("EVENTS")
    object Apps : AdScreen("APPS")
    object Hotspot : AdScreen("HOTSPOT")
    class PlacesCategory(translation: String) : AdScreen(translation, "PLACES")
    class EventsCategory(translation: String) : AdScreen(translation, "EVENTS")
    class Other(name: String) : AdScreen(name)

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is AdScreen) return false
        /**
         * A screen matches on the same name or on a parent link either way, e.g.
         * PlacesCategory("X") equals Places because its parent "PLACES" is Places' name. Two
         * categories with different names and the same parent do not match each other.
         */
        return other.name == name || parentName == other.name || other.parentName == name
    }

    /**
     * Equality is not transitive, so every screen shares one hash to keep equal screens in the same bucket.
     */
    override fun hashCode(): Int = 0

    override fun toString(): String {
        // A category screen prints as parent plus name, e.g. "PLACES+X"; other screens print their
        // name.
        if (parentName != null) return "$parentName+$name"
        return name
    }

    companion object {
        /**
         * Known keys map to the singleton objects, and any other key becomes Other.
         */
        @JvmStatic
        fun from(it: String): AdScreen = when (it) {
            "LOCK" -> Lock
            "SAVER" -> Saver
            "PLACES" -> Places
            "COLLECTIONS" -> Collections
            "HOME" -> Home
            "PHONE" -> Phone
            "EVENTS" -> Events
            "APPS" -> Apps
            "HOTSPOT" -> Hotspot
            else -> if (it.startsWith("ContentCategory_name")) {
                // Only keys starting with this prefix become categories, translated via
                // Localization, and they are always Places categories.
                AdScreen.PlacesCategory(Localization.tf(it))
            } else Other(it)
        }

        fun from(list: List<String>): List<AdScreen> = list.map { AdScreen.from(it) }
    }
}
