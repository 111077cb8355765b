/*
 * Filter tab fixed to the allCode label key held in its companion.
 */
package com.zalletra.filtertabs

class AllTab : Tab(allCode) {
    companion object {
        val allCode = "Label_wdaa_contents_all"
    }
}
