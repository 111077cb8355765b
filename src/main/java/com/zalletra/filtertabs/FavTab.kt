/*
 * Filter tab fixed to the favCode label key held in its companion.
 */
package com.zalletra.filtertabs

class FavTab : Tab(favCode) {
    companion object {
        val favCode = "Label_wdaa_favorites"
    }
}
