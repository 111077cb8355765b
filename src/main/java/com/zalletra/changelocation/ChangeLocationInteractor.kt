/*
 * Declares the contract for checking service availability and changing location.
 */
package com.zalletra.changelocation

import android.content.Context

interface ChangeLocationInteractor {

    fun isServiceUp(context: Context): Boolean

    fun changeLocation(context: Context, askForConfirmation: Boolean)
}
