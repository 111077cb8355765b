/*
 * Wraps an activity's runtime permission request in a Bolts Task. requestPermission either returns
 * a task that is already finished, or starts a system request and returns a pending task. That
 * task is settled in onRequestPermissionsResult, which is reached through the activity state
 * listener registered in init. The request code, the requested array and the completion source
 * together mark one request in flight. While any of them is set, a second request fails at once,
 * and each settle path clears all three so a new request can start.
 */
package com.zalletra

import android.app.Activity
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity

import bolts.Task
import bolts.TaskCompletionSource

import com.renleren.common.CFActivity
import com.renleren.common.utils.ActivityStateListener
import com.renleren.common.utils.Log

import java.util.Random

class PermissionHelper(var activity: AppCompatActivity) : ActivityStateListener.Interface {

	/**
	 * Set as the task's error when the first grant result is not granted.
	 */
	class PermissionDenied(): RuntimeException("Permission denied!")

	private val tag = PermissionHelper::class.java.simpleName + "/" + activity.javaClass.simpleName
	/**
	 * Source of the pending task, set only between a started request and its matching result
	 * callback.
	 */
	private var taskCompletionSource : TaskCompletionSource<Void>? = null
	private var permissionRequestCode: Int? = null
	private var requestedPermissions : Array<String>? = null

	init {
		// Only a CFActivity exposes a listener, so for any other activity nothing is registered
		// here.
		val activityStateListener = (activity as? CFActivity)?.activityStateListener
		activityStateListener?.addListener(this)
	}

	fun hasPermission(permission: String) = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

	fun requestPermission(permission:String): Task<Void> {

		if (hasPermission(permission)) return Task.forResult<Void>(null)

		if (permissionRequestCode != null || requestedPermissions != null || taskCompletionSource != null) return Task.forError<Void>(RuntimeException("Is already requesting permissions"))

		// Codes fall in 0 to 9998. The callback compares against this value so that results of
		// other requests made by the same activity are ignored.
		val permissionRequestCode = Random().nextInt(9999)
		val p = arrayOf(permission)
		this.permissionRequestCode = permissionRequestCode
		requestedPermissions = p
		ActivityCompat.requestPermissions(activity, p, permissionRequestCode)

		taskCompletionSource = TaskCompletionSource<Void>()
		return taskCompletionSource!!.task
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
		if (permissionRequestCode == null || requestCode != permissionRequestCode) return

		// If request is cancelled, the result arrays are empty.
		if (permissions.isEmpty()) {
			taskCompletionSource?.setCancelled()
			taskCompletionSource = null
			permissionRequestCode = null
			requestedPermissions = null
			return
		}

		check(permissions.isNotEmpty()) { "permissions is empty!" }
		check(grantResults.isNotEmpty()) { "grantResults is empty!" }

		// Only index 0 is read, matching the one-element array built in requestPermission.
		if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			Log.i(tag, "Permission ${permissions[0]} was Granted!")
			taskCompletionSource?.setResult(null)
		} else {
			Log.i(tag, "Permission ${permissions[0]} was Denied!")
			taskCompletionSource?.setError(PermissionDenied())
		}

		taskCompletionSource = null
		permissionRequestCode = null
		requestedPermissions = null
	}
}
