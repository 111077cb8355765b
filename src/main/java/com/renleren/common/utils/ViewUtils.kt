/*
 * Small view helpers that hide empty text views, work out a height from an aspect ratio, find a
 * view's vertical offset below the status bar, and set alpha together with visibility. The
 * functions share no state. Only the height helper is asynchronous: it returns a bolts Task that
 * may resolve after a later layout pass.
 */
@file:JvmName("ViewUtils")

package com.renleren.common.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import bolts.Task
import bolts.TaskCompletionSource

fun android.widget.TextView?.setTextOrHide(text: String?) {
    if (this == null) return


    // Null or blank text hides the view, and setText is then skipped, so the hidden view keeps its
    // previous text.
    val hide = text == null || text.isBlank()
    visibility = if (hide) View.GONE else View.VISIBLE
    if (!hide) setText(text)
}


fun setUrlOrHideView(url: String?, urlView: android.widget.TextView?) {
    if (urlView == null) return
    // Only visibility depends on the URL; the text and click listener are assigned even when the
    // view is hidden.
    urlView.visibility = if (url != null && url.isNotBlank()) View.VISIBLE else View.GONE
    urlView.text = UrlUtils.simplifyUrlForDisplay(url)
    urlView.setOnClickListener { UrlUtils.tryAll(urlView.context, url) }
}


@SuppressLint("CheckResult")
fun calculateViewHeightForRatio(view: View, aspectRatio: Double?): Task<Int> {

    // With no ratio, the caller gets WRAP_CONTENT instead of a computed height.
    if (aspectRatio == null) return Task.forResult(ViewGroup.LayoutParams.WRAP_CONTENT)

    // A measured width resolves at once and truncates, e.g. width 300 with ratio 0.75 gives 225.
    if (view.measuredWidth != 0) return Task.forResult((view.measuredWidth * aspectRatio).toInt())

    val task = TaskCompletionSource<Int>()

    // Width not known yet: wait for a layout pass, falling back to the parent's width.
    view.runOnLayoutChange { view1 ->
        val w = view1.measuredWidth.takeIf { it != 0 } ?: (view1.parent as View).measuredWidth.takeIf { it != 0 }
        if (w != null) {
            // trySetResult is used so that a second completion returns false instead of throwing.
            task.trySetResult((w * aspectRatio).toInt())
            true
        } else false
    }

    return task.task
}

fun getVerticalPositionOfViewInActivity(activity: Activity, view: View): Int {
    val r = android.graphics.Rect()

    val window = activity.window
    window.decorView.getWindowVisibleDisplayFrame(r)
    // The top of the visible display frame is taken as the status bar height, so a window y of 400
    // with a top of 60 returns 340.
    val statusBarHeight = r.top

    val location = IntArray(2)
    view.getLocationInWindow(location)

    return location[1] - statusBarHeight
}

fun setAlphaVisibility(alpha: Float, vararg views: View?) {
    // A fully transparent view becomes INVISIBLE, so it still takes up layout space.
    val visibility = if (alpha == 0f) View.INVISIBLE else View.VISIBLE

    views.forEach {
        it?.alpha = alpha
        it?.visibility = visibility
    }
}
