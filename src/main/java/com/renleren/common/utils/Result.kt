package com.renleren.common.utils

/**
 * Holds either a value or an error; a lone Throwable argument fills error.
 */
data class Result<out T>(val value: T? = null, val error: Throwable? = null) {
    constructor(error: Throwable) : this(null, error)

    init {
        error?.message
    }
}
