package com.zalletra.concierge

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import com.renleren.common.extensions.CFDuration
import com.renleren.common.utils.Log
import com.zalletra.concierge.services.CheckForNewMessagesService
import com.zalletra.concierge.utils.Constants

import java.util.Calendar

class ConciergeBackgroundFetchManager(
        val appContext: Context
) {
    companion object {
        private const val TAG = "ConciergeBackgroundFetchManager"
    }
    var isRunning: Boolean = false
        set(value) {
            if (field == value) return
            field = value
            when (value) {
                true -> scheduleConciergeAlarm()
                false -> cancelConciergeService()
            }
        }

    init {
        Log.i(TAG, "init!")
    }

    private val service: AlarmManager by lazy { appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager }

    private val conciergeIntent: PendingIntent by lazy {
        PendingIntent.getService(appContext, 0,
                Intent(appContext, CheckForNewMessagesService::class.java),
                PendingIntent.FLAG_CANCEL_CURRENT)
    }

    fun initConciergeService() {
        // The setter schedules the alarm only when the flag changes.
        isRunning = true
    }

    private fun scheduleConciergeAlarm() {
        Log.d(TAG, "Init concierge alarm service")
        val calendar = Calendar.getInstance()
        val duration = CFDuration(10, Calendar.SECOND)
        val c = calendar.clone() as Calendar
        c.add(duration.unit, duration.value)
        // First check 10 seconds from now, then roughly every minute
        service.setInexactRepeating(AlarmManager.RTC_WAKEUP, c.timeInMillis, Constants.REPEAT_TIME_SERVICE_MILLIS, conciergeIntent)
    }

    fun cancelConciergeService() {
        service.cancel(conciergeIntent)
        isRunning = false
        Log.d(TAG, "Cancelled the alarm")
    }

}
