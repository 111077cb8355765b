/*
 * Filter tab fixed to the topCode label key held in its companion.
 */
package com.zalletra.filtertabs

class TopTab : Tab(topCode) {
    companion object {
        val topCode = "Label_wdaa_contents_top"
    }
}
