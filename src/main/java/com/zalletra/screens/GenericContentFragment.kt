/*
 * Shows the content list of one AppView, which travels in the fragment's arguments bundle and is
 * read back lazily. onCreateView builds a ContentLayoutManager and subscribes to the view's
 * content observable on the main thread. Each emission switches the layout between the loading,
 * empty, single-item and multi-item states. When a loader carries places or points, the fragment
 * stores RCMapOptions in mapOptions and asks the hosting GenericActivity to redraw its map, and
 * tapping a point opens ContentDetailActivity. Subscriptions collect in a CompositeDisposable that
 * onDetach clears, and analytics follow the user-visible hint except inside EntityDetailActivity.
 */
package com.zalletra.screens

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.android.volley.VolleyError
import com.renleren.common.CFApp
import com.renleren.common.utils.Log
import com.zalletra.R
import com.zalletra.content.Content
import com.zalletra.content.ContentDetailActivity
import com.zalletra.content.EntityDetailActivity
import com.zalletra.content.PlaceIntentBuilder
import com.zalletra.entity.BaseFragment
import com.zalletra.guest.InMaintenanceException
import com.zalletra.screens.layouts.ContentLayoutManager
import com.zalletra.screens.layouts.LayoutManager
import com.zalletra.screens.model.AppView
import com.zalletra.screens.model.Place
import com.zalletra.util.AppViewHelpers
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import pt.beware.RouteCore.Point
import pt.beware.RouteCore.UI.BaseRouteCoreGoogleMapBridge.MapItem
import pt.beware.RouteCore.UI.BaseRouteCoreGoogleMapBridge.OnPointClick
import pt.beware.RouteCore.UI.BaseRouteCoreGoogleMapBridge.RCMapOptions

class GenericContentFragment : BaseFragment(), FragmentWithPoints {

    companion object {
        /**
         * The bundle written here is the one appView later decodes with arguments!!, so a fragment
         * created without these arguments throws on first access to appView.
         */
        fun instantiate(appView: AppView): Fragment {
            val fragment = GenericContentFragment()
            val args = AppViewHelpers.appViewToBundle(appView)
            fragment.arguments = args
            return fragment
        }

        fun getAppView(arguments: Bundle): AppView {
            return AppViewHelpers.appViewFromBundle(arguments)
        }
    }

    private var layoutManager: ContentLayoutManager<Content<*>>? = null
    override var mapOptions: RCMapOptions? = null
    private val appView by lazy { getAppView(arguments!!) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.i(TAG, "Loading Generic Fragment for screen %s (screen id %s)", appView.name, appView.screenId)
    }

    /**
     * Holds the content subscription and any disposables returned by showList. clear() in onDetach
     * disposes them but leaves the container usable if the view is created again.
     */
    var disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.generic_fragment, container, false) as ViewGroup
        Log.d(userVisibleHint.toString())
        with(ContentLayoutManager<Content<*>>(root, appView, this)) {
            // Analytics start off inside EntityDetailActivity whatever the hint;
            // setUserVisibleHint updates this flag later.
            sendAnalytics = userVisibleHint && !isInsideEntityDetailActivity
            layoutManager = this
            // Each onCreateView call makes a new layout manager and a new subscription, both tied
            // to the fresh root view.
            loadContentIntoView(this, appView.contentObservable())
        }
        return root
    }

    private fun loadContentIntoView(layoutManager: LayoutManager<Content<*>>,
                                    observable: Observable<out AppView.GenericLoader<out Content<*>>>) {
        observable
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    if (it.isLoading) layoutManager.showLoading()
                    else {
                        // Null contents are treated the same as an empty list.
                        val contents = it.contents ?: emptyList<Content<*>>()

                        if (contents.isEmpty()) {
                            layoutManager.showList(ArrayList(), true)?.addTo(disposables)
                        } else {
                            if (isInsideEntityDetailActivity) {
                                // sendAnalytics is false inside EntityDetailActivity, so open
                                // analytics for every item are sent explicitly here instead.
                                layoutManager.sendOpenAnalyticsForAll(contents)
                            }

                            val single = contents.singleOrNull()
                            if (single != null) {
                                // The second argument is true only when the single item's name
                                // differs from the screen's name. A screen "Museums" with one item
                                // "Museums" gets false, while an item "Louvre" gets true.
                                layoutManager.showList(contents, single.name != layoutManager.appView.name)?.addTo(disposables)
                            } else {
                                layoutManager.showList(contents, showTitles = true, showAd = it.showAd)?.addTo(disposables)

                                if (it is AppView.PlaceContentLoader) {
                                    // Whenever the list is filtered, the map options are rebuilt
                                    // from the remaining items. Each item's original is cast to
                                    // Place, so any non-Place item makes the cast throw.
                                    layoutManager.onFilter = { contents ->
                                        val options = RCMapOptions()
                                        val places = contents.map { it.original as Place }
                                        mapOptions = options
                                                .displayPoints(places)
                                                .clickListener(object : OnPointClick() {
                                                    override fun mapItemClicked(p: MapItem) {
                                                        PlaceIntentBuilder(activity!!, ContentDetailActivity::class.java).point(p as Point).start()
                                                    }
                                                })
                                        genericActivity?.updateMap()
                                    }
                                }
                                // An empty point list returns early, keeping whatever mapOptions
                                // were set before.
                                it.doWithPoints { points ->
                                    if (points.isEmpty()) return@doWithPoints
                                    mapOptions = RCMapOptions().displayPoints(points).clickListener(object : OnPointClick() {
                                        override fun mapItemClicked(p: MapItem) {
                                            PlaceIntentBuilder(activity!!, ContentDetailActivity::class.java).point(p as Point).start()
                                        }
                                    })
                                    genericActivity?.updateMap()
                                }
                            }
                        }
                    }
                }
                .doOnError { error(it, layoutManager) }
                .subscribe(
                        { Log.d(TAG, "loadContentIntoView" + ": " + it) },
                        { Log.w(TAG, "loadContentIntoView" + ": error", it) },
                        { Log.d(TAG, "loadContentIntoView" + ": completed") }
                )
                .addTo(disposables)
    }

    /**
     * Picks the message by error type. Only test devices see exception details.
     */
    private fun <T : Content<*>> error(error: Throwable, layoutManager: LayoutManager<T>) {
        var errorText: String

        if (error is InMaintenanceException) {
            // A maintenance message is shown to every user, falling back to the generic text when
            // it is null.
            errorText = error.message ?: "Error :("

        } else if (error is VolleyError && CFApp.isTestDevice()) {
            // A VolleyError without a networkResponse prints the status code as "null".
            errorText = "Error :(\n\n" + error.message + "\n\n[DEBUG] Server returned HTTP " + error.networkResponse?.statusCode
        } else if (CFApp.isTestDevice()) {
            errorText = "Error :(\n\n[DEBUG] " + error.message
        } else {
            errorText = "Error :("
        }
        layoutManager.showError(errorText)
    }

    override fun onDetach() {
        super.onDetach()
        // Stops further emissions from reaching views of a detached fragment.
        disposables.clear()
    }

    /**
     * Evaluated once, on first access, against the activity attached at that moment.
     */
    val isInsideEntityDetailActivity by lazy { activity is EntityDetailActivity }

    //region GenericActivity
    val genericActivity: GenericActivity? by lazy { activity as? GenericActivity }
    //endregion

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        Log.d(isVisibleToUser.toString())
        // layoutManager is null before onCreateView, so hint changes made earlier only take effect
        // through the initial value set in onCreateView.
        layoutManager?.sendAnalytics = isVisibleToUser && !isInsideEntityDetailActivity
    }
}
