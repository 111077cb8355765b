/*
 * Holds a message and a zone name that only this class can set.
 */
package com.zalletra.concierge.pojos

class Time {
    var message: String? = null
        private set

    var zoneName: String? = null
        private set
}
