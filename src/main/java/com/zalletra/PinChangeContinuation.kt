package com.zalletra

import android.content.Context
import android.os.Handler
import android.os.Looper
import bolts.Continuation
import bolts.Task
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.zalletra.services.API

/**
 * Applies the answer of a PIN validation: a valid PIN names the application id to switch to,
 * an unknown one gives no id (-1) and changes nothing.
 */
class PinChangeContinuation(private val context: Context) : Continuation<API.ServerResponse, Unit> {

    override fun then(task: Task<API.ServerResponse>) {
        val applicationId = task.result?.applicationId ?: -1
        Log.d(Pin.TAG, "Pin answer: ${task.result}")

        if (applicationId > 0) {
            Pin.changeEntityWithAppId(applicationId, context)
        } else {
            Handler(Looper.getMainLooper()).post { CodeUtils.toast("Invalid Pin") }
        }
    }
}
