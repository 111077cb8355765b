/*
 * Helpers that turn intents and bundles into short strings or maps and compare them including
 * extras.
 */
package com.renleren.common.extensions

import android.content.Intent
import android.os.Bundle

/**
 * Component "com.a.MainActivity" gives "MainActivity"; without a component, action and data
 * string; a null intent gives "".
 */
fun Intent?.toClassNameBundleString() = this?.let { intent -> intent.component?.className?.split(".")?.last() ?: "${intent.action} ${intent.dataString ?: ""}" } ?: ""

infix fun Intent?.eq(other: Intent?): Boolean {
    if (this == null) return other == null
    // filterEquals ignores extras, so they are compared separately as maps.
    return filterEquals(other) && extras?.toMap() == other?.extras?.toMap()
}

fun Bundle?.toDescriptiveString() = this?.let { "Bundle[${keySet().joinToString(", ") { "$it=${get(it)}" }}]" } ?: ""

fun Bundle.toMap() = keySet().map { it to get(it) }.toMap()

infix fun Bundle?.eq(other: Bundle?) = this?.toMap() == other?.toMap()
