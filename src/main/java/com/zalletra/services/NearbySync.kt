package com.zalletra.services

import bolts.Continuation
import bolts.Task
import com.renleren.common.utils.Log
import com.zalletra.app.MultimediaDownloader
import pt.beware.RouteCore.DatabaseHelper
import pt.beware.RouteCore.NearByPoint

/**
 * Nearby step of the sync: the entity's nearby places replace the stored ones.
 */
object NearbySync {

    private const val TAG = "NearbySync"

    @JvmStatic
    fun nearbySyncTask(): Task<List<NearByPoint>> =
            API.getNearbyPointsV2().onSuccess(Continuation<NearByPoint.NearPointsData, List<NearByPoint>> { process(it.result) }, Task.BACKGROUND_EXECUTOR)

    private fun process(data: NearByPoint.NearPointsData): List<NearByPoint> {
        val points = data.points ?: emptyList()
        Log.d(TAG, "Storing ${points.size} nearby points")

        // Points the server no longer sends are dropped with the old rows.
        DatabaseHelper.getNearbyPointsDao().store(points)
        data.translations?.store()

        // The sub type icons are shown in the nearby list, so they are kept on disk.
        val downloader = MultimediaDownloader()
        points.forEach { downloader.addURL(it.subTypeMultimedia) }
        downloader.download()

        return points
    }
}
