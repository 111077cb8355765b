/*
 * Switches the app to another entity, either from a numeric pin typed into a dialog or from a
 * fixed id, and then restarts the app from its splash screen. A typed pin is looked up through the
 * API, and the lookup's result goes to a PinChangeContinuation. The dialog's default button and
 * other callers go straight to changeEntityWithAppId, which stores the id through BaseApp and
 * relaunches in a fresh task.
 */
package com.zalletra

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.InputType
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout

import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.zalletra.app.BaseApp
import com.zalletra.app.SplashScreen
import com.zalletra.services.API

import java.sql.SQLException

import kotlin.math.roundToInt

object Pin {
	internal val TAG = "Pin"

	@JvmStatic
	fun showPinDialog(context: Context) {
		val layout = FrameLayout(context)
		layout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

		val changePin = EditText(context)
		changePin.inputType = InputType.TYPE_CLASS_NUMBER
		// Posted so it runs once the field is attached. The synthetic down and up touch at its
		// corner focuses it the way a user tap would.
		changePin.post {
			changePin.requestFocus()
			changePin.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0f, 0f, 0))
			changePin.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0f, 0f, 0))
		}
		// Width is 200 dp converted to pixels, e.g. a density of 2.0 gives 400 px. The field is
		// centred in the full-size frame.
		val params = FrameLayout.LayoutParams((200 * ImageUtils.getDensity()).roundToInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
		params.gravity = Gravity.CENTER
		changePin.layoutParams = params
		layout.addView(changePin)

		val alertDialog = AlertDialog.Builder(context)
			.setTitle("Enter Pin")
			.setView(layout)
			.setPositiveButton(android.R.string.yes) { _, _ ->
				val pin = changePin.text.toString()
				Log.d(TAG, "New pin: $pin")
				// Empty or non-digit input just closes the dialog with no change.
				if (pin.isNotEmpty() && pin.all { it.isDigit() }) {
					changeEntityWithPin(pin, context)
				}
			}
			.setNeutralButton("Default") { _, _ -> changeEntityWithAppId(998, context) }
			.create()
		alertDialog.show()
	}

	private fun changeEntityWithPin(s: String, context: Context) {
		// onSuccess runs the continuation only if the lookup task completes without error or
		// cancellation.
		API.getPin(s).onSuccess(PinChangeContinuation(context))
	}

	fun changeEntityWithAppId(applicationId: Int, context: Context) {
		Log.d(TAG, "Got new ID: $applicationId")
		try {
			BaseApp.clearAndSetNewPin(applicationId)
		} catch (e: SQLException) {
			Log.w(TAG, e)
		}
		// Restart from the splash screen, discarding the current task and its data
		Handler(Looper.getMainLooper()).post {
			Log.d(TAG, "Open splash screen")
			val intent2 = Intent(context, SplashScreen::class.java).putExtra("delete_data", true)
			intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
			// CLEAR_TASK takes effect only together with NEW_TASK, which also lets a non-activity
			// context start the activity.
			intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
			context.startActivity(intent2)
		}
	}
}
