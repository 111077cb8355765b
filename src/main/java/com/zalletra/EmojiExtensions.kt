/*
 * Converts two-letter country codes into regional-indicator flag emoji, either as hex code point
 * strings or as one ready string, and builds strings from code point arrays or lists. Its
 * emoji-only checks compare the text length with the space covered by EmojiCompat's EmojiSpans.
 */
package com.zalletra

import android.support.text.emoji.EmojiCompat
import android.support.text.emoji.EmojiSpan
import android.text.Spanned
import android.widget.TextView

// Maps each letter of the country code to its regional indicator symbol
fun String.toEmojiUnicodeStr(): List<String> = this.map { (it.toInt() + 0x1F1E6 - 'A'.toInt()).toString(16) }

/**
 * Each letter is offset from 'A' into the regional indicator block, so "US" gives 0x1F1FA and
 * 0x1F1F8. Both are above the basic plane, so Character.toChars yields two chars for each and the
 * result has four chars; only uppercase A–Z land in that block.
 */
fun String.countryCodeToFlagEmoji(): String = this
        .map { it.toInt() + 0x1F1E6 - 'A'.toInt() }
        .flatMap { Character.toChars(it).asIterable() }
        .toCharArray().let { String(it) }

fun IntArray.asUnicodeToString() = flatMap { Character.toChars(it).asIterable() }.toCharArray().let { String(it) }!!
fun List<Int>.asUnicodeToString() = flatMap { Character.toChars(it).asIterable() }.toCharArray().let { String(it) }!!

/**
 * True when the summed EmojiSpan lengths equal the text length; an empty text sums to 0 and so
 * counts as emoji-only.
 */
fun Spanned.isEmojiOnly() =
        getSpans(0, length, EmojiSpan::class.java).map { getSpanEnd(it) - getSpanStart(it) }.sum() == length

fun TextView.isEmojiOnly() = (text as? Spanned)
        ?.let { spanned ->
            spanned.getSpans(0, spanned.length, EmojiSpan::class.java).map { spanned.getSpanEnd(it) - spanned.getSpanStart(it) }.sum() == spanned.length
        } ?: false

/**
 * If process returns something that is not Spanned, the answer is false and no span check runs.
 */
fun String.isEmojiOnly() = EmojiCompat.get().process(this)
        .let {
            it as? Spanned
        }
        ?.let { spanned ->
            spanned.getSpans(0, spanned.length, EmojiSpan::class.java).map { spanned.getSpanEnd(it) - spanned.getSpanStart(it) }.sum() == spanned.length
        } ?: false
