/*
 * Fills the settings screen with a list backed by SettingsAdapter and its default options, styled
 * with a light grey one-dp divider. Below it, a text line shows the app's version name in Open
 * Sans.
 */
package com.zalletra.settings

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.res.ResourcesCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.renleren.common.utils.ImageUtils
import com.zalletra.R
import kotlin.math.roundToInt

class SettingsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.settings_list_layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = view.context
        val listView = view.findViewById<ListView>(R.id.list)
        listView.divider = ColorDrawable(Color.parseColor("#e6e6e6"))
        // Divider height is one dp in pixels, e.g. a density of 2.625 gives 2.625, rounded to 3
        // px.
        listView.dividerHeight = (1 * ImageUtils.getDensity()).roundToInt()
        // Padding is zeroed in code, overriding whatever the layout sets for the list.
        listView.setPadding(0, 0, 0, 0)
        val settingsAdapter = SettingsAdapter(context, SettingsAdapter.defaultOptions)
        listView.adapter = settingsAdapter

        view.findViewById<TextView>(R.id.versionNumber).apply {
            typeface = ResourcesCompat.getFont(this.context, R.font.opensansregular)
            text = SettingsAdapter.getVersionName(context)
        }
    }

    companion object {
        private const val TAG = "B2BSettingsFragment"
    }
}
