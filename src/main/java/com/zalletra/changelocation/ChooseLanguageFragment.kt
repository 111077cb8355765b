/*
 * Shows a caller-supplied list of languages and, when one is tapped, applies its code through
 * SetupHelpers and then reports the chosen item to the listener. newInstance sets the listener and
 * the language list. initList reads both once onViewCreated has found the list view. Each row is a
 * text view sized and padded in density-scaled pixels.
 */
package com.zalletra.changelocation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.TextView

import com.renleren.common.utils.CFArrayAdapter
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.LocalizationUtils
import com.github.ksoichiro.android.observablescrollview.ObservableListView
import com.zalletra.R
import com.zalletra.app.SetupHelpers
import com.zalletra.entity.BaseFragment

import kotlin.math.roundToInt

class ChooseLanguageFragment : BaseFragment() {

    private lateinit var listView: ObservableListView
    private var clickListener: OnLanguageClickListener? = null
    /**
     * Set only by newInstance and handed to the adapter as is.
     */
    private var languages: List<LocalizationUtils.Lang>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_choose_destination, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listView = view.findViewById<ObservableListView>(R.id.list)

        // Runs before initList sets the adapter, because ListView on older Android versions
        // accepts header views only before an adapter is set.
        addHeaderIfNeeded(listView, listView.parent as ViewGroup)

        initList()
    }

    private fun initList() {

        listView.adapter = object : CFArrayAdapter<LocalizationUtils.Lang>(activity, languages) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent) as TextView
                // Rows are 50 dp tall with 10 dp side padding: at a density of 2.0 that is 100 px
                // high and 20 px of padding, rounded to the nearest pixel.
                view.layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (50 * ImageUtils.getDensity()).roundToInt())
                view.setPadding((10 * ImageUtils.getDensity()).roundToInt(), 0, (10 * ImageUtils.getDensity()).roundToInt(), 0)
                SetupHelpers.setTextViewStyle(view)
                return view
            }

            override fun getItemText(item: LocalizationUtils.Lang): CharSequence {
                // Shows the item's toString with its first letter upper-cased.
                return item.toString().capitalize()
            }
        }

        listView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // When a header view is present, parent.adapter wraps the language adapter and
                // counts header rows in position, so the item is read from it rather than from
                // languages.
                val location = parent.adapter.getItem(position) as LocalizationUtils.Lang
                val lang = location.code
                // The language change is applied before the listener is told of the choice.
                SetupHelpers.setCorrectLanguageAndSystemLanguageIfGP(lang)
                clickListener?.onLanguageSelected(location)
            }
        }

    }

    companion object {
        /**
         * Lets Java callers use ChooseLanguageFragment.newInstance without going through
         * Companion.
         */
        @JvmStatic
        fun newInstance(selectionListener: OnLanguageClickListener, langs: List<LocalizationUtils.Lang>): ChooseLanguageFragment {
            val chooseLanguageFragment = ChooseLanguageFragment()
            chooseLanguageFragment.clickListener = selectionListener
            chooseLanguageFragment.languages = langs
            return chooseLanguageFragment
        }
    }

    /**
     * Receives the chosen Lang after its code has already been applied.
     */
    interface OnLanguageClickListener {
        fun onLanguageSelected(location: LocalizationUtils.Lang)
    }
}
