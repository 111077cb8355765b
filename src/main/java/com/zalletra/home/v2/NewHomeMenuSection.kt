/*
 * Closed set of sections in the home list. Each subclass passes a fixed type code (0 to 6) that
 * NewHomeAdapter returns as its view type. The codes must stay distinct per subclass for holder
 * matching. Stateless sections override toString for the setup log.
 */
package com.zalletra.home.v2

import android.support.annotation.ColorInt
import com.zalletra.home.HomeMenuItem

/**
 * Item/section of the new home menu
 */
sealed class NewHomeMenuSection(val type: Int) {

    data class Header(val logoUrl: String, @ColorInt val backgroundColor: Int) : NewHomeMenuSection(0)
    data class Entity(val header: String, val screens: List<HomeMenuItem>) : NewHomeMenuSection(1)
    class Shortcuts : NewHomeMenuSection(2) {
        override fun toString(): String = "Shortcuts"
    }

    data class Generic(val header: String, val screens: List<HomeMenuItem>) : NewHomeMenuSection(3)
    class SmallAd : NewHomeMenuSection(4) {
        override fun toString(): String = "SmallAd"
    }
    class MediumAd : NewHomeMenuSection(5) {
        /**
         * Logs as "Medium", not "MediumAd".
         */
        override fun toString(): String = "Medium"
    }
    class Footer : NewHomeMenuSection(6) {
        override fun toString(): String = "Footer"
    }
}
