@file:JvmName("StringUtils")

package com.renleren.common.extensions

import kotlin.jvm.JvmOverloads
import kotlin.text.capitalize as capitalizeText
import kotlin.text.dropLast as dropLastChars

// STRING UTILS ----------------------------------------------------------------------------------

@JvmOverloads
fun String?.defaultString(defaultStr: String = ""): String {
    return this ?: defaultStr
}

@JvmOverloads
fun String?.defaultIfEmpty(defaultStr: String = ""): String {
    // Both null and "" give defaultStr.
    return if (this.isNullOrEmpty()) defaultStr else this
}

/**
 * Checks if a CharSequence is empty (""), null or whitespace only.
 *
 * This extension function checks whether the provided CharSequence is one of the following:
 * - null
 * - empty (length 0)
 * - composed entirely of whitespace characters
 *
 * @param defaultStr the default string to return if the given string is blank
 * @return the default string if the given string is blank; otherwise, the original string
 */
fun <T: CharSequence> T?.defaultIfBlank(defaultStr: T): T {
    return if (this.isNullOrBlank()) defaultStr else this
}

fun String.dropLast(n: Int): String = dropLastChars(n)

/**
 * Member isBlank wins for non-null receivers. This applies to nullable ones, where null counts as
 * blank.
 */
fun CharSequence?.isBlank(): Boolean = this.isNullOrBlank()

/**
 * Null counts as empty here, unlike the member function.
 */
fun String?.isNotEmpty(): Boolean = !this.isNullOrEmpty()

fun String?.isEmpty(): Boolean = this.isNullOrEmpty()

/**
 * A null iterable gives null, not an empty string.
 */
fun Iterable<*>?.join(separator: String): String? = this?.joinToString(separator)

fun String.capitalize(): String = this.capitalizeText()

fun CharSequence?.isNotBlank(): Boolean = !this.isNullOrBlank()

/**
 * Null, empty and whitespace-only input all give null.
 */
fun String?.stripToNull(): String? = this?.trim()?.let { if (it.isNotEmpty()) it else null }

/**
 * "Café" gives "Cafe": NFD splits each accented letter into the letter and its marks, which are
 * dropped.
 */
fun String.stripAccents(): String =
        java.text.Normalizer.normalize(this, java.text.Normalizer.Form.NFD).replace(Regex("\\p{Mn}+"), "")
