/*
 * Dialog click handler that ignores the pressed button and starts the guest admin activity via
 * GuestHelper.
 */
package com.zalletra.util

import android.content.Context
import android.content.DialogInterface
import com.zalletra.guest.GuestHelper

internal class GuestAdminClickListener(private val context: Context) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, which: Int) {
        GuestHelper.get().startGuestAdminActivity(context)
    }

}
