/*
 * Shows the settings list in a fragment under a nav bar titled with a settings label from Entity,
 * and reload rebuilds both. The fragment is added only on a fresh start, since after recreation
 * the fragment manager restores the existing one.
 */
package com.zalletra.settings

import android.os.Bundle
import com.renleren.common.CFActivity
import com.renleren.common.widgets.NavBar2
import com.zalletra.R
import com.zalletra.app.Analytics
import com.zalletra.app.NavBar
import com.zalletra.services.Entity

class SettingsActivity : CFActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_b2b_settings)

        if (savedInstanceState == null) setupFragment()
        initNavbar()

        Analytics.screen("SETTINGS_SCREEN")

    }

    internal fun reload() {
        setupFragment()
        setTitle()
    }

    /**
     * commitAllowingStateLoss lets reload replace the list even after state is saved, though such
     * a change may be lost on restore.
     */
    private fun setupFragment() = SettingsFragment().let { supportFragmentManager.beginTransaction().replace(R.id.container, it).commitAllowingStateLoss() }

    private fun initNavbar() {
        val navBar = findViewById<NavBar>(R.id.navbar)!!
        navBar.setBackButton()
        navBar.titleView.isAllCaps = true
        setTitle()
    }

    private fun setTitle() {
        setTitle(Entity.getEntity()!!.getSettingsLabel("Label_wdaa_settings"))
    }

    override fun setTitle(title: CharSequence) {
        findViewById<NavBar>(R.id.navbar)?.setTitle(title)
        super.setTitle(title)
    }
}
