/*
 * Dialog button listener that reads the EditText as an app id. If the text parses as a
 * non-negative Int, it hands the id to Pin.changeEntityWithAppId to switch entity and restart the
 * app.
 */
package com.zalletra

import android.content.Context
import android.content.DialogInterface
import android.widget.EditText

import com.renleren.common.utils.Log

internal class PinAppIdClickListener(val changePin: EditText, val context: Context) : DialogInterface.OnClickListener {
	override fun onClick(di: DialogInterface, i: Int) {
		val i1 = changePin.text.toString()
		Log.d(Pin.TAG, "New app id: $i1")
		// Empty, non-digit or out-of-Int-range input is ignored.
		if (i1.isNotEmpty() && i1.all { it.isDigit() } && i1.toIntOrNull() != null) {
			Pin.changeEntityWithAppId(i1.toInt(), context)
		}
	}
}
