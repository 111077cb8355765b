package com.zalletra.services

import bolts.Task
import com.zalletra.toTask
import com.zalletra.util.TimeUtils
import java.util.TimeZone

/**
 * Time zone step of the sync: the zone of the entity's coordinates, kept for the entity clock.
 */
object TimeZoneSync {

    @JvmStatic
    fun timeZoneSyncTask(): Task<TimeZone> = TimeUtils.updateTimeZone().toTask()
}
