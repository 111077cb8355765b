package com.zalletra.entity

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * Intents to the entity screen that open one of its tabs.
 */
object EntityIntent {

    private const val VIEW_INDEX = "view_index"

    @JvmStatic
    fun getIntent(context: Context, viewIndex: Int, activityClass: Class<out Activity>): Intent =
            Intent(context, activityClass).putExtra(VIEW_INDEX, viewIndex)

    /** The tab to open, or -1 when the intent asks for none. */
    @JvmStatic
    fun getViewIndex(intent: Intent): Int = intent.getIntExtra(VIEW_INDEX, -1)
}
