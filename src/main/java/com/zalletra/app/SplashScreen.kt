package com.zalletra.app

import android.Manifest
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import bolts.Task
import com.renleren.common.CFActivity
import com.renleren.common.utils.Log
import com.renleren.common.utils.UIL
import com.zalletra.PermissionHelper
import com.zalletra.R
import com.zalletra.common.Colorizer
import com.zalletra.common.keys.AppTranslationKeys
import com.zalletra.services.ConfigurationManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import kotlin.math.roundToInt
import pt.beware.common.Localization

/**
 * The launcher: shows the app's progress while [SplashSync] brings the configuration, the entity
 * and the contents up to date, then opens the home screen (or the group member picker).
 *
 * Extras: "delete_data" wipes the contents first, "download_all" also downloads every image,
 * "simple" only refreshes the translations; "txt" (a pushed message) and "open" ("chat") are
 * passed on to the home screen.
 */
class SplashScreen : CFActivity() {

    /** The answer to the location permission request; the sync waits for it. */
    var locRequestTask: Task<Void>? = null
        private set

    /** Progress of the sync, from 0 to 1. */
    val syncPercentage: BehaviorSubject<Double> = BehaviorSubject.createDefault(0.0)

    private val root by lazy { findViewById<View>(R.id.splash_root)!! }
    private val image by lazy { findViewById<ImageView>(R.id.splash_image)!! }
    private val logo by lazy { findViewById<ImageView>(R.id.splash_logo)!! }
    private val progress by lazy { findViewById<ProgressBar>(R.id.splash_progress)!! }
    private val text by lazy { findViewById<TextView>(R.id.splash_text)!! }

    private var progressDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // Colours and logo of the last configuration, if there is one.
        if (ConfigurationManager.getConfiguration() != null) updateUiFromConfiguration(false)

        progressDisposable = syncPercentage
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { showProgress(it) }

        locRequestTask = PermissionHelper(this).requestPermission(Manifest.permission.ACCESS_FINE_LOCATION)

        startSync()
    }

    override fun onDestroy() {
        progressDisposable?.dispose()
        super.onDestroy()
    }

    private fun startSync() {
        SplashSync(this,
                intent.getBooleanExtra(DELETE_DATA, false),
                intent.getBooleanExtra(DOWNLOAD_ALL, false),
                intent.getBooleanExtra(SIMPLE, false)
        ).startSync()
    }

    private fun showProgress(percentage: Double) {
        val percent = (percentage.coerceIn(0.0, 1.0) * 100).roundToInt()
        progress.isIndeterminate = percent == 0
        progress.progress = percent
        text.text = if (percent == 0) "" else "$percent %"
    }

    // region Called by SplashSync

    /** Opens the home screen with the pushed message or screen this start was given. */
    fun openHomeScreen() {
        Log.i(TAG, "Open home screen")
        val home = Router.getHomeIntent(this)
        intent.getStringExtra(TXT)?.let { home.putExtra(TXT, it) }
        intent.getStringExtra(OPEN)?.let { home.putExtra(OPEN, it) }
        startActivity(home)
        finish()
    }

    /** A group app without a chosen member: the member picker takes over. */
    fun openChooseGroupMemberB2B() {
        Log.i(TAG, "Open group member list")
        startActivity(Router.getGroupMemberListIntent(this))
        finish()
    }

    /** Fades to the colours, logo and image of the configuration just fetched. */
    fun updateUiFromConfigurationAnimated() {
        if (ConfigurationManager.getConfiguration() != null) updateUiFromConfiguration(true)
    }

    /**
     * Runs when a sync ends. A failed sync offers to try again, or to close the app; a successful
     * one has already moved on.
     */
    fun handleTaskError(task: Task<*>) {
        if (!task.isFaulted) return
        Log.w(TAG, "Sync failed", task.error)
        if (isFinishing) return

        AlertDialog.Builder(this)
                .setMessage(Localization.tf(AppTranslationKeys.ERROR_TRY_LATER, "An error occurred, please try again later."))
                .setCancelable(false)
                .setPositiveButton(Localization.tf(AppTranslationKeys.TRY_AGAIN, "Try again")) { _, _ -> startSync() }
                .setNegativeButton(Localization.tf(AppTranslationKeys.CANCEL, "Cancel")) { _, _ -> finish() }
                .show()
    }

    // endregion

    private fun updateUiFromConfiguration(animated: Boolean) {
        val configuration = ConfigurationManager.getConfiguration() ?: return

        val background = BaseApp.getColor(Colorizer.ColorTypes.BACKGROUND)
        val current = (root.background as? ColorDrawable)?.color
        if (animated && current != null && current != background) {
            ValueAnimator.ofObject(ArgbEvaluator(), current, background).apply {
                duration = 500
                addUpdateListener { root.setBackgroundColor(it.animatedValue as Int) }
                start()
            }
        } else {
            root.setBackgroundColor(background)
        }

        text.setTextColor(BaseApp.getColor(Colorizer.ColorTypes.MAIN_TEXT))
        progress.progressDrawable?.setColorFilter(BaseApp.getColor(Colorizer.ColorTypes.MAIN_COLOR), PorterDuff.Mode.SRC_IN)
        progress.indeterminateDrawable?.setColorFilter(BaseApp.getColor(Colorizer.ColorTypes.MAIN_COLOR), PorterDuff.Mode.SRC_IN)

        configuration.logoBC?.let { UIL.displayImage(it, logo) }
        configuration.multimediaSplashScreen?.let { UIL.displayImage(it, image) }
    }

    companion object {
        const val DELETE_DATA = "delete_data"
        const val DOWNLOAD_ALL = "download_all"
        const val SIMPLE = "simple"
        const val TXT = "txt"
        const val OPEN = "open"
    }
}
