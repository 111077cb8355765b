/*
 * Shows the detail screen for one piece of content. onCreate waits for two things: the fragment's
 * init task and a background parse of the launching intent. It then fills the fragment on the UI
 * thread through display, which sets the title, audio, description, list adapter, map options,
 * footer buttons and favorite heart, and returns one combined task for the gallery and subtitle
 * loads. The content field is written once in loadData and read later by callbacks, onStart and
 * startActivity. The companion builds navigation buttons for the services the current entity has
 * turned on.
 */
package com.zalletra.content

import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.provider.Browser
import android.view.View
import android.widget.Button
import android.widget.ListAdapter
import android.widget.TextView
import android.widget.Toast

import bolts.Task

import com.renleren.common.CFActivity
import com.renleren.common.utils.CFLocation
import com.renleren.common.utils.Log
import com.renleren.common.utils.MSDrawable
import com.renleren.common.utils.TaskUtils
import com.renleren.common.utils.UIL
import com.zalletra.BuildConfig
import com.zalletra.common.keys.StatisticConstants
import com.zalletra.guest.GuestHelper
import com.zalletra.requests.BookingUiHelper
import com.zalletra.services.Entity
import com.jwetherell.augmented_reality.activity.AugmentedReality

import pt.beware.RouteCore.Point
import pt.beware.RouteCore.Requestable

class ContentDetailActivity : CFActivity() {

    /**
     * Null until the continuation in loadData runs; display and the onCreate callback dereference
     * it with !!, so they depend on loading having succeeded first.
     */
    internal var content: Content<*>? = null
    /**
     * Lazy so the lookup happens after setContentView has inflated the layout holding the
     * fragment; the cast throws if that id is not a ContentDetailFragment.
     */
    private val fragment by lazy { supportFragmentManager.findFragmentById(com.zalletra.R.id.fragment) as ContentDetailFragment }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(com.zalletra.R.layout.content_detail_fragment)

        // whenAll succeeds only if both tasks succeed; if loadData faults, onSuccess is skipped
        // and the error just reaches logTaskError, so the display code never runs with a null
        // content.
        Task.whenAll(listOf(fragment.getInitTask(), loadData()))
            .onSuccess({
                // Show Content
                content!!.let { display(it).continueWith { t -> TaskUtils.logTaskError(t) } }

                if (content!!.isRequestable) {
                    StatisticConstants.RequestsMarketplace.openScreenWithRequest(content!!.fullAnalyticsLabel)
                }
            }, Task.UI_THREAD_EXECUTOR)
            .continueWith { TaskUtils.logTaskError(it) }
    }

    /** Parse intent and load content */
    private fun loadData(): Task<*> {
        // Parsing runs in the background, but the continuation is posted to the UI thread, so
        // setting content and showing a Toast happen on the main thread.
        return Task.callInBackground { PlaceIntentBuilder.getContentFromIntent(intent) }
            .continueWith({
                // The error is rethrown after finish so this task faults too, which stops the
                // onCreate callback from running.
                if (it.isFaulted) {
                    finish()
                    throw it.error
                }
                content = it.result
                // Analytics errors are caught so they cannot fault the load and block the screen;
                // the toast appears only when allowCustomerSet is on or on a demo device.
                try {
                    content!!.statisticSelect()
                    content!!.screenAnalytics()
                } catch (e: Exception) {
                    Log.w(TAG, "Error sending analytics for $content", e)
                    if (BuildConfig.allowCustomerSet || GuestHelper.get.demoDevice) {
                        Toast.makeText(this, "Analytics Error!", Toast.LENGTH_SHORT).show()
                    }
                }
                Log.i(TAG, "Detailing Content: $content")
            }, Task.UI_THREAD_EXECUTOR)
    }

    private fun display(content: Content<*>): Task<Void> {
        title = content.name

        val desc = content.description

        // Both gates apply: canPlayAudio must be true and audio must be non-null before a player
        // is added.
        if (content.canPlayAudio()) {
            content.audio?.let { fragment.addPlayAudio(it) }
        }

        if (desc.isNotEmpty()) fragment.addDescription(desc)

        createAndSetAdapter(content)
        displayMapStuff(content)
        displayFooterButtons(content)

        val headerView = fragment.placeHeaderView
        if (content.isFavoritable()) {
            // Toggle on Heart button
            val heartBtn = fragment.setupNavBarRightButton()
            // One listener serves both hearts and keeps them in step; for example, if isFavorite
            // is false, a click stores true and marks both the header button and the nav bar
            // button selected.
            val heartClick = View.OnClickListener {
                val favStatus = !content.isFavorite()
                content.setFavorite(favStatus)
                headerView.button.isSelected = favStatus
                heartBtn.isSelected = favStatus
            }

            // Header Button Heart
            val heartOverlayL = MSDrawable(resources).normalRes(com.zalletra.R.drawable.tab_icon_fav).selectedRes(com.zalletra.R.drawable.tab_icon_fav_filled)
            // Below Lollipop the nav bar gets its own builder with the same two icons; from
            // Lollipop on, the header's builder is reused and build is called on it a second time.
            val drawSelector = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                MSDrawable(resources).normalRes(com.zalletra.R.drawable.tab_icon_fav).selectedRes(com.zalletra.R.drawable.tab_icon_fav_filled)
            else heartOverlayL

            headerView.setButton(heartOverlayL.build(), heartClick)
            headerView.button.isSelected = content.isFavorite()

            // Nav bar Heart
            heartBtn.setImageDrawable(drawSelector.build())
            heartBtn.isSelected = content.isFavorite()
            heartBtn.setOnClickListener(heartClick)

        } else { //Content not favoritable
            // Content that cannot be a favorite shows its icon in the header button, or hides the
            // button when there is no icon.
            val icon = content.icon
            if (icon != null) {
                UIL.displayImage(icon, headerView.button)
            } else {
                headerView.hideButton()
            }
        }

        // The returned task completes when all three loads finish and faults if any of them fails;
        // onCreate only logs such a failure.
        return Task.whenAll(listOf(
            displayGallery(content),
            displayPointSubtitle(content),
            displayOtherSubtitles(content)
        ))
    }

    private fun displayGallery(content: Content<*>): Task<*> {
        // The ratio is applied before the gallery is set up with the image list.
        content.galleryRatio?.let { fragment.setGalleryRatio(it) }
        val imageUrls = content.getImageUrls()
        return imageUrls.onSuccess({ fragment.setupGallery(it.result as List<String>) }, Task.UI_THREAD_EXECUTOR)
    }

    private fun displayMapStuff(content: Content<*>) {
        // Define map options
        fragment.setMapOptions(content.getMapOptions(this))
    }

    private fun getRequestButton(content: Content<*>): Button? {
        if (!content.isRequestable) return null
        if (content.original !is Requestable) {
            throw IllegalStateException("Setup of Request button for this content type is not implemented")
        }

        val requestBtn = fragment.getBookBtn()
        val bookingHelper = BookingUiHelper(this)
        bookingHelper.initBookingButtonRect(requestBtn, content.original as Requestable, content.fullAnalyticsLabel)

        return requestBtn
    }

    // Async Loading tasks
    private fun displayPointSubtitle(content: Content<*>) = content.pointSubtitle.onSuccess {
        // No executor is passed, so in bolts this continuation runs on the thread that completed
        // pointSubtitle, while the other two loads post theirs to the UI thread.
        fragment.placeHeaderView.setPointSubtitle(it.result as String)
    }

    private fun displayOtherSubtitles(content: Content<*>) =
        content.additionalSubtitles().onSuccess({
            // A null result adds no subtitles; each pair's first and second values go to
            // addSubtitle as they are.
            it.result?.forEach {
                fragment.placeHeaderView.addSubtitle(it.first, it.second)
            }
        }, Task.UI_THREAD_EXECUTOR)


    private fun displayFooterButtons(content: Content<*>)  {
        val mContext = this
        // if content returned a list use it
        content.getFooterButtons(mContext)?.let {
            fragment.addFooterViews(it)
            return
        }

        val viewList = ArrayList<View>()

        content.url?.let {
            viewList.add(ContentDetailFragment.createSiteButton(mContext, it, content))
        }

        // Only the first map point is used, and only if it has a location; after hasLocation the
        // coordinates are asserted non-null.
        content.getMapOptions(mContext)
            ?.points
            ?.firstOrNull()
            ?.takeIf { it.hasLocation() }
            ?.let {
                val l = CFLocation(it.itemLatitude!!, it.itemLongitude!!)

                // The AR button needs both a compatible device and an original object that is a
                // Point.
                if (AugmentedReality.isDeviceCompatible(mContext) && content.original is Point) {
                    viewList.add(ContentDetailFragment.createARButton(mContext, content.original as Point))
                }
                viewList.addAll(getNavigationViews(mContext, l, content.name, content))
            }

        fragment.addFooterViews(viewList)
        // The request button is added separately as a permanent footer, after the regular footer
        // views.
        getRequestButton(content)?.let { fragment.addPermanentFooterView(it) }
    }

    private fun createAndSetAdapter(content: Content<*>) {
        setAdapter(content.getAdapter(this))
    }

    fun setAdapter(adapter: ListAdapter?) {
        // A null or empty adapter clears the list. A divider goes above the rows only when
        // description text is present. The item click listener is cleared in every case.
        if (adapter == null || adapter.isEmpty) {
            fragment.setAdapter(null)
        } else {
            if (fragment.descriptionView.text.isNotEmpty()) {
                fragment.addHeaderView(ContentDetailFragment.createDivider(this))
            }
            fragment.setAdapter(adapter)
        }
        fragment.setOnItemClickListener(null)
    }

    public override fun setTitle(title: CharSequence) {
        super.setTitle(title)
        fragment.setTitle(title)
    }

    override fun onBackPressed() {
        // The fragment gets the first chance at a back press; the activity handles it only when
        // the fragment returns false.
        if (!fragment.handleOnBackPressed()) super.onBackPressed()
    }

    override fun onStart() {
        super.onStart()
        // Analytics are sent again on each start; the call is skipped while content is still null.
        content?.screenAnalytics()
    }

    override fun startActivity(intent: Intent) {
        // A VIEW intent tagged with this app's own package as Browser.EXTRA_APPLICATION_ID is
        // reported to the content as a clicked text link, then started as normal.
        if (intent.action == Intent.ACTION_VIEW) {
            val extraC = intent.getStringExtra(Browser.EXTRA_APPLICATION_ID)
            if (applicationContext.packageName == extraC) {
                val uri = intent.data
                content!!.onTextLinkClicked(uri)
            }
        }
        super.startActivity(intent)
    }


    companion object {

        @JvmStatic
        fun getNavigationViews(context: Context, location: Location, name: String, analyticsContent: Content<*>): List<TextView> {
            // Order of buttons: Google Maps first when its button is created, then Uber, Cabify
            // and CityMapper, each only if the entity reports that service as active.
            val viewList = ArrayList<TextView>()

            val isUberInstalled by lazy { isUberInstalled() }
            val isCabifyInstalled by lazy { isCabifyInstalled() }
            val isCityMapperInstalled by lazy { isCityMapperInstalled() }

            // G Maps
            val gMapsView = ContentDetailFragment.createGMapsButton(context, location, analyticsContent)
            gMapsView?.let { viewList.add(it) }

            // The current entity is asserted non-null, so this throws if none is set.
            val entity = Entity.getEntity()!!

            if (entity.isUberActive()) {
                addUberView(viewList, context, location, name, analyticsContent)
            }

            if (entity.isCabifyActive()) {
                addCabifyView(viewList, context, location, name, analyticsContent)
            }

            if (entity.isCityMapperActive()) {
                addCityMapperView(viewList, context, location, name, analyticsContent)
            }

            return viewList
        }
    }
}
