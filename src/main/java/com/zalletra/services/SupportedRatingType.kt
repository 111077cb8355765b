package com.zalletra.services

/**
 * Rating types that the place cells can show, by the server's rating type id. The ordinal is the
 * index of the type's text view in a ratings container.
 */
enum class SupportedRatingType(val type: Int) {
    RATING_TYPE_1(1),
    RATING_TYPE_2(2),
    RATING_TYPE_3(3)
}
