/*
 * Serializable holder for one optional contents string, null by default.
 */
package com.zalletra.screens.model

import java.io.Serializable

data class AppViewLink(
    val contents: String? = null
) : Serializable
