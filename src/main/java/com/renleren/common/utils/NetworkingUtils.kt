package com.renleren.common.utils

import android.content.Context
import android.net.ConnectivityManager
import com.renleren.common.CFApp
import java.io.IOException

object NetworkingUtils {

    /**
     * No network connection.
     */
    class NotConnectedException : IOException("Not connected to a network")

    /**
     * The server answered, but with an error.
     */
    class ServerUnavailableException(message: String) : Exception(message)

    /**
     * Whether the device has a connected (or connecting) network.
     */
    @JvmStatic
    fun isConnectedToANetwork(): Boolean {
        val connectivityManager = CFApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo?.isConnectedOrConnecting == true
    }

    @JvmStatic
    fun getLastSegmentOfURL(url: String): String = UrlUtils.getLastSegmentOfURL(url)
}
