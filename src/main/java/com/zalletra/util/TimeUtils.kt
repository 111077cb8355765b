package com.zalletra.util

import java.util.Date

/**
 * Delegates to TimeUtils.parseISO8601 and passes its nullable result through unchanged.
 */
fun String.asISO8601Date(): Date? = TimeUtils.parseISO8601(this)
