package com.zalletra.screens.model

enum class ScreenType {
    // Returned by fromCode for null or unrecognized codes.
    Unknown,

    ENTITY,
    PLACES,
    COLLECTIONS,
    EVENTS,
    LOCAL_EXPERT;

    companion object {
        @JvmStatic
        fun fromCode(code: String?): ScreenType {
            return try {
                // valueOf needs the exact, case-sensitive constant name, so "entity" maps to
                // Unknown.
                code?.let { valueOf(it) } ?: Unknown
            } catch (ignored: IllegalArgumentException) {
                // The code does not name a known variant.
                Unknown
            }
        }
    }
}
