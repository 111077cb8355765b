@file:JvmName("StringExtensions")

package com.renleren.common.extensions

/**
 * Cuts the text to maxWidth characters, the last three being "...": ("abcdefg", 6) gives
 * "abc...". Shorter text and null are returned as they are.
 */
fun String?.abbreviate(maxWidth: Int): String? =
        if (this == null || length <= maxWidth) this else take(maxWidth - 3) + "..."
