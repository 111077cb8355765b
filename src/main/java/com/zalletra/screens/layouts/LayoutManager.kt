/*
 * Drives a content list screen by switching between a loading or error panel and an
 * ObservableListView, and filling the list with a compact or an expanded adapter that subclasses
 * supply depending on whether the AppView is expanded. showList first removes the ad and search
 * headers it added on an earlier call, so it can run repeatedly. Long compact lists get a search
 * header whose debounced text changes filter the adapter and report the result through onFilter.
 * The sendAnalytics flag is handed to expanded adapters, and switching it on also reports the
 * requestable items already on screen.
 */
package com.zalletra.screens.layouts

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.InsetDrawable
import android.support.annotation.ColorInt
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView
import android.widget.EditText
import android.widget.Filterable
import android.widget.HeaderViewListAdapter
import android.widget.LinearLayout
import android.widget.ListAdapter
import android.widget.ProgressBar
import android.widget.TextView

import com.renleren.common.shapes.ShapeUtils
import com.renleren.common.utils.CFArrayAdapter
import com.renleren.common.utils.CompoundPlacement
import com.renleren.common.utils.Image
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.github.ksoichiro.android.observablescrollview.ObservableListView
import com.zalletra.R
import com.zalletra.ads.AdScreen
import com.zalletra.ads.StandardAdView
import com.zalletra.app.BaseApp
import com.zalletra.common.keys.StatisticConstants
import com.zalletra.content.Content
import com.zalletra.screens.GenericContentFragment
import com.zalletra.screens.model.AppView
import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.internal.functions.Functions

import java.util.concurrent.TimeUnit

import kotlin.math.roundToInt

import pt.beware.common.Localization

/**
 * The context defaults to the fragment's context and is read at construction, so the fragment must
 * be attached before a LayoutManager is built.
 */
abstract class LayoutManager<T: Content<*>>(
        root: ViewGroup,
        val appView: AppView,
        val fragment: GenericContentFragment,
        val context: Context = fragment.context!!
) {
    companion object {
        private val TAG = "LayoutManager"
    }

    private val loadingContainerView: ViewGroup = root.findViewById<LinearLayout>(R.id.loading_container)
    private val listView: ObservableListView = root.findViewById<ObservableListView>(R.id.list)
    private val messageView: TextView = root.findViewById<TextView>(R.id.message)
    private val progressBar: ProgressBar = root.findViewById<ProgressBar>(R.id.progress)
    /**
     * This holds the adapter from the latest showList call, and the search filter callback reads
     * its items.
     */
    private var listAdapter: CFArrayAdapter<T>? = null
    /**
     * These hold the headers this class added, so the next showList removes only those and keeps
     * any header the fragment added.
     */
    private var adHeader: View? = null
    private var searchHeader: View? = null

    fun showLoading() {
        listView.visibility = View.GONE
        loadingContainerView.visibility = View.VISIBLE
        messageView.visibility = View.VISIBLE
        messageView.text = Localization.tf("Label_wdaa_loading")
        progressBar.visibility = View.VISIBLE
    }

    /**
     * This hides the spinner and the list but leaves the message view's visibility as showLoading
     * set it.
     */
    fun showError(message: String) {
        listView.visibility = View.GONE
        loadingContainerView.visibility = View.VISIBLE
        progressBar.visibility = View.GONE
        messageView.text = message
    }

    fun showList(
            contents: List<T>,
            showTitles: Boolean,
            showAd: AdScreen? = null): Disposable? {

        adHeader?.let { listView.removeHeaderView(it) }
        searchHeader?.let { listView.removeHeaderView(it) }
        adHeader = null
        searchHeader = null
        // The fragment's own header is added only when the list has none, so repeated calls do not
        // stack it.
        if (listView.headerViewsCount == 0) fragment.addHeaderIfNeeded(listView)

        // Top padding is cleared when the parent already supplies a header, and the ad callback
        // below clears it again.
        if (fragment.parentHasHeader()) listView.setPadding(listView.paddingLeft,
                0,
                listView.paddingRight,
                listView.paddingBottom)

        if (showAd != null) {
            listView.addHeaderView(
                    StandardAdView.wrapped(
                            fragment.context!!,
                            showAd,
                            { listView.setPadding(listView.paddingLeft,
                                    0,
                                    listView.paddingRight,
                                    listView.paddingBottom)
                            }).also { adHeader = it })
        }

        listView.visibility = View.VISIBLE
        loadingContainerView.visibility = View.GONE

        // The expanded adapter is cast to GenericExpandedContentAdapter so it can take over the
        // current sendAnalytics flag.
        val adap: CFArrayAdapter<T> = if (appView.isExpanded())
            (getExpandedAdapter(contents, showTitles) as GenericExpandedContentAdapter<T>).apply { sendAnalytics = this@LayoutManager.sendAnalytics }
        else
            getCompactAdapter(contents, showTitles)

        listAdapter = adap

        listView.adapter = adap

        // Only compact lists with at least 15 items get a search bar, so 15 items yield a
        // Disposable and 14 yield null. The caller owns the Disposable and must dispose it.
        return if (contents.size >= 15 && !appView.isExpanded()) setupSearchBar(adap) else null
    }

    protected abstract fun getCompactAdapter(contents: List<T>, showTitles: Boolean): CFArrayAdapter<T>

    protected abstract fun getExpandedAdapter(contents: List<T>, showTitles: Boolean): CFArrayAdapter<T>

    /**
     * This receives the adapter's items after each search filter pass.
     */
    var onFilter: ((List<T>)->Unit)? = null

    private fun setupSearchBar(listAdapter: ListAdapter): Disposable {
        val sc = createSearchField(fragment.context!!)
        listView.addHeaderView(sc)
        searchHeader = sc
        listView.setPadding(listView.paddingLeft,
                0,
                listView.paddingRight,
                listView.paddingBottom)

        // Hide the keyboard as soon as the list starts scrolling
        listView.onScrollStateChanged { _, _ ->
            (sc.parent as? ViewGroup)?.isFocusableInTouchMode = true
            sc.clearFocus()

            val imm = sc.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(sc.windowToken, 0)
        }

        // The adapter must implement Filterable, or this cast throws.
        val filter = (listAdapter as Filterable).filter

        // The count argument is ignored, and the items are read from the listAdapter field instead
        // of from the parameter.
        fun whenFilterDone(count: Int) {
            if (onFilter != null) onFilter?.invoke((this.listAdapter as CFArrayAdapter<T>).items)
        }

        // The 200 ms debounce runs the filter once typing pauses, so typing "abc" quickly filters
        // only once. Results come back on the main thread before the filter is called.
        val sub = RxTextView.textChanges(sc)
                .debounce(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { filter.filter(it, { c: Int -> whenFilterDone(c) }) }
                .subscribe(Functions.emptyConsumer(),
                        { err -> Log.w(TAG, "Search: error", err) },
                        { Log.d(TAG, "Search: completed") })
        return sub
    }

    private fun createSearchField(context: Context, @ColorInt tintColor: Int = BaseApp.theme.colorOverColorOverImage()): EditText {
        val sc = EditText(context)
        sc.layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT)
        sc.setSingleLine()
        sc.hint = Localization.tf("search")
        sc.setTextColor(tintColor)
        sc.setHintTextColor(Color.LTGRAY)
        // The rounded background is inset 10dp on the left, top and right and 0 at the bottom. At
        // density 2 that gives 20px insets and a 30px corner radius.
        sc.background =
                InsetDrawable(
                        ShapeUtils.makeRoundRectDrawable((15 * ImageUtils.getDensity()).roundToInt(), 0xfff2f2f3.toInt()),
                        (10 * ImageUtils.getDensity()).roundToInt(),
                        (10 * ImageUtils.getDensity()).roundToInt(),
                        (10 * ImageUtils.getDensity()).roundToInt(),
                        (0 * ImageUtils.getDensity()).roundToInt())
        sc.compoundDrawablePadding = (8 * ImageUtils.getDensity()).roundToInt()
        // Padding inside the field is 20dp on the left, top and right, and 10dp at the bottom.
        sc.setPadding((20 * ImageUtils.getDensity()).roundToInt(),
                (20 * ImageUtils.getDensity()).roundToInt(),
                (20 * ImageUtils.getDensity()).roundToInt(),
                (10 * ImageUtils.getDensity()).roundToInt())
        Image.res(R.drawable.ic_search_black_24dp).tint(tintColor).placeOn(sc as TextView, CompoundPlacement.LEFT)
        return sc
    }

    var sendAnalytics = false
        set(value) {
            // Work is done only on a false-to-true change, so visible items are reported once per
            // switch-on. The field is still stored for every assignment.
            if (value && !field) {
                val adapter = listView.adapter
                // The real adapter may be wrapped in a HeaderViewListAdapter once header views
                // exist.
                val ra = when(adapter) {
                    is HeaderViewListAdapter -> adapter.wrappedAdapter as? GenericExpandedContentAdapter<T>
                    is GenericExpandedContentAdapter<*> -> adapter as GenericExpandedContentAdapter<T>
                    else -> null
                }
                if (ra != null) {
                    // List positions include headers, so they are shifted and clamped to adapter
                    // indices. For example, with 2 headers, first visible 1, last visible 9 and 5
                    // items, first becomes 0, last becomes 4, and items 0 to 4 are reported.
                    val first = (listView.firstVisiblePosition - listView.headerViewsCount).coerceAtLeast(0)
                    val last = (listView.lastVisiblePosition - listView.headerViewsCount).coerceAtMost(ra.count - 1)
                    for (i in first..last) {
                        val c = ra.getItem(i)
                        if (c.isRequestable) {
                            StatisticConstants.RequestsMarketplace.openScreenWithRequest(c.fullAnalyticsLabel)
                        }
                    }
                    ra.sendAnalytics = value
                }
            }
            field = value
        }

    /**
     * This does nothing for compact views and reports every requestable item in the given list.
     */
    fun <T : Content<*>> sendOpenAnalyticsForAll(contents: List<T>) {
        if (!appView.isExpanded()) return
        contents.filter {it.isRequestable}
                .forEach { StatisticConstants.RequestsMarketplace.openScreenWithRequest(it.fullAnalyticsLabel) }
    }
}
