/*
 * Reads and writes the Bundle and Intent extras that identify a screen and a view. A screen
 * travels either as its id under SCREEN_ID, which is looked up in ConfigurationManager's
 * configuration, or as a serialized object under CUSTOM_SCREEN with SCREEN_ID set to -2. A view
 * adds VIEW_ID. appViewToBundle writes the key pair that getAppView and appViewFromBundle read
 * back.
 */
package com.zalletra.util

import android.content.Intent
import android.os.Bundle

import com.renleren.common.utils.Log
import com.zalletra.screens.model.AppScreen
import com.zalletra.screens.model.AppView
import com.zalletra.services.ConfigurationManager

import java.io.Serializable

object AppViewHelpers {

    @JvmStatic
    var TAG = "AppViewHelpers"

    // SCREEN_ID value meaning the screen itself is stored under CUSTOM_SCREEN
    private val IS_CUSTOM_SCREEN = -2

    @JvmStatic
    fun getAppScreen(bundle: Bundle?) : AppScreen? {
        bundle ?: return null

        // -1 is the default, so it stands for a missing key.
        val i = bundle.getInt("SCREEN_ID", -1)

        if (i == IS_CUSTOM_SCREEN) {
            return bundle.getSerializable("CUSTOM_SCREEN") as AppScreen
        } else if (i == -1) {
            Log.w("getAppScreen", "Extra 'SCREEN_ID' doesn't exist!")
            return null
        } else {
            val c = ConfigurationManager.getConfiguration()!!
            // null.apply logs the warning and still yields null, so an unknown id returns null.
            return c.getScreen(i) ?: return null.apply { Log.w("getAppScreen", "Screen with ID " + i + " was not found!") }
        }
    }

    @JvmStatic
    fun getAppScreenName(bundle: Bundle) : String? = getAppScreen(bundle)?.name

    // region Intent extras

    @JvmStatic
    fun setAppScreenExtra(intent: Intent?, screen: AppScreen): Intent? = intent?.putExtra("SCREEN_ID", screen.id)

    @JvmStatic
    fun setAppScreenCustom(intent: Intent?, screen: AppScreen): Intent? = intent?.putExtra("CUSTOM_SCREEN", screen as Serializable)?.putExtra("SCREEN_ID", IS_CUSTOM_SCREEN)

    // endregion

    @JvmStatic
    fun getAppView(arguments: Bundle): AppView? {
        // A missing or unknown screen returns null before VIEW_ID is read.
        val appScreen: AppScreen = AppViewHelpers.getAppScreen(arguments) ?: return null
        val viewId = arguments.getInt("VIEW_ID", -1)
        if (viewId == -1) {
            Log.w(TAG, "View ID is missing! Screen is " + appScreen)
            return null
        }
        return appScreen.getView(viewId)
    }


    @JvmStatic
    fun appViewToBundle(appView: AppView) = Bundle().apply {
                putInt("SCREEN_ID", appView.screenId)
                putInt("VIEW_ID", appView.id)
            }

    @JvmStatic
    fun appViewFromBundle(arguments: Bundle) : AppView {
        // getInt without a default returns 0 for an absent key, which is why 0 is treated as
        // missing below.
        val screenId = arguments.getInt("SCREEN_ID")
        val viewId = arguments.getInt("VIEW_ID")

        val view: AppView? = if (screenId == 0 || viewId == 0) null else ConfigurationManager.getConfiguration()!!.getView(screenId, viewId)

        // Unlike getAppView, a missing view here throws instead of returning null.
        return view ?: throw RuntimeException("Can't get View!")
    }

}

/** Name of the screen these extras open, as [AppViewHelpers.getAppScreenName]. */
fun Bundle.getAppScreenName(): String? = AppViewHelpers.getAppScreenName(this)
