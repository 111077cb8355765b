package com.zalletra.concierge.views

import android.os.Bundle

import com.renleren.common.CFActivity
import com.zalletra.R
import com.zalletra.app.NavBar
import com.zalletra.common.keys.AppTranslationKeys

import pt.beware.common.Localization

/**
 * The concierge chat screen: a nav bar over the ConciergeFragment, which does the chat itself.
 * While this screen is in the foreground, incoming chat pushes refresh it instead of notifying.
 */
class ConciergeActivity : CFActivity() {

    /**
     * The hosted fragment gets the back press first (to close an open link).
     */
    interface OnBackPressedListener {
        /**
         * True when the back press was consumed.
         */
        fun onBackPressed(): Boolean
    }

    private var listener: OnBackPressedListener? = null

    fun setListener(listener: OnBackPressedListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.simple_navbar_fragment)

        findViewById<NavBar>(R.id.navbar).apply {
            setBackButton()
            setTitle(Localization.tf(AppTranslationKeys.CONCIERGE_TITLE))
        }

        // On a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.container, ConciergeFragment.newInstance(intent.extras ?: Bundle()), ConciergeFragment.TAG)
                    .commit()
        }
    }

    override fun onBackPressed() {
        if (listener?.onBackPressed() != true) super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        activeInstance = this
    }

    override fun onPause() {
        super.onPause()
        if (activeInstance === this) activeInstance = null
    }

    /**
     * Fetches the new messages into the open chat.
     */
    private fun update() {
        runOnUiThread {
            (supportFragmentManager.findFragmentByTag(ConciergeFragment.TAG) as? ConciergeFragment)?.update()
        }
    }

    companion object {
        /**
         * The chat screen currently in the foreground, if any. Read from the push handler's thread.
         */
        @Volatile
        private var activeInstance: ConciergeActivity? = null

        /**
         * True while the chat screen is in the foreground.
         */
        @JvmStatic
        fun isActive(): Boolean = activeInstance != null

        /**
         * Makes the chat screen in the foreground fetch its new messages; does nothing when there is
         * none.
         */
        @JvmStatic
        fun updateActiveInstance() {
            activeInstance?.update()
        }
    }
}
