/*
 * Checks through GoogleApiAvailability whether Google Play services is usable. If it is not, the
 * library's own error dialog can be shown.
 */
package com.renleren.common.utils

import android.content.Context
import android.support.v4.app.FragmentActivity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

object GooglePlay {

    private val TAG = "GooglePlay"

    @JvmStatic
    fun isAvailable(context: Context): Boolean {
        val available = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
        // A required update still counts as unavailable; it is only logged.
        if (available == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
            Log.w(TAG, "Google Play Services needs update!")
        }
        return available == ConnectionResult.SUCCESS
    }

    @JvmStatic
    fun displayGooglePlayInstallerDialog(context: FragmentActivity) {
        val instance = GoogleApiAvailability.getInstance()
        val available = instance.isGooglePlayServicesAvailable(context)
        // Does nothing when services already report SUCCESS.
        if (available != ConnectionResult.SUCCESS) {
            instance.showErrorDialogFragment(context, available, 123)
        }
    }
}
