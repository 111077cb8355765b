/*
 * Shows the detail screen for the current Entity inside a ContentDetailFragment list. Once the
 * fragment's init task succeeds, the entity's gallery and a requests grid go in as header views,
 * then a tab strip with a resizable pager is appended as another header. If the intent names a
 * view index, the list scrolls down to the tabs, and the scroll is deferred while the pager
 * animates through runnableAfterViewPagerAnimation. A white copy of the tab strip, pinned under
 * the nav bar, is shown only after scrolling passes the original strip, and the two swap their
 * horizontal offsets. The companion builds map options for an entity's location.
 */
package com.zalletra.content

import android.animation.Animator
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout

import bolts.Task

import com.renleren.common.Rx2CFActivity
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.SimpleAnimatorListener
import com.renleren.common.utils.TaskUtils
import com.renleren.common.utils.getVerticalPositionOfViewInActivity
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks
import com.github.ksoichiro.android.observablescrollview.ScrollState
import com.zalletra.R
import com.zalletra.app.BaseApp
import com.zalletra.app.NavBar
import com.zalletra.app.NavBarActivity
import com.zalletra.app.Router
import com.zalletra.common.Colorizer
import com.zalletra.customViews.tabs.SlidingTabLayout
import com.zalletra.customViews.tabs.SlidingTabStrip
import com.zalletra.entity.EntityIntent
import com.zalletra.entity.EntityUtils
import com.zalletra.entity.HotelItem
import com.zalletra.entity.ResizableViewPager
import com.zalletra.maps.MySightMapFragment
import com.zalletra.requests.RequestFormActivity
import com.zalletra.screens.model.AppScreen
import com.zalletra.screens.model.ViewType
import com.zalletra.services.Entity

import kotlin.math.roundToInt

import pt.beware.RouteCore.UI.BaseRouteCoreGoogleMapBridge
import pt.beware.common.Localization

class EntityDetailActivity : Rx2CFActivity(), ObservableScrollViewCallbacks, NavBarActivity {
    /**
     * Needs setContentView to have run first, because until then findFragmentById finds nothing
     * and the non-null cast fails.
     */
    private val fragment: ContentDetailFragment by lazy { supportFragmentManager.findFragmentById(R.id.fragment) as ContentDetailFragment }
    internal val tabWrapper: LinearLayout by lazy { LinearLayout(this) }
    internal val viewPager: ResizableViewPager by lazy { ResizableViewPager(this) }
    val overlayMapFragment: MySightMapFragment by lazy { supportFragmentManager.findFragmentById(R.id.overlay_map_fragment) as MySightMapFragment }

    private var entity: Entity? = null

    /**
     * Set by scrollToTab while the pager animates and run by the adapter's animation-end listener;
     * onCreate clears it 2 s after the first scroll so later animations do not scroll again.
     */
    internal var runnableAfterViewPagerAnimation: Runnable? = null
    private var slidingTabLayout: SlidingTabLayout? = null
    private var slidingTabLayout2: SlidingTabLayout? = null
    /**
     * Scroll offset at which the original strip reaches the nav bar; while it is still 0,
     * onScrollChanged does nothing.
     */
    private var slidingTabLayoutTop = 0f
    internal val handler = Handler()
    private var viewPagerIsAnimating: Boolean = false
    private var selectedTabColor: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.entity_detail_fragment)

        overlayMapFragment.rootView.visibility = View.GONE

        // The first block ends with displayRequests(), so onSuccessTask waits for the requests
        // header before displayTabs adds the tab header below it; the gallery task is not awaited.
        fragment.getInitTask().onSuccessTask {
            entity = Entity.getEntity()
            title = entity!!.name

            fragment.placeHeaderView.hideButton()

            displayMultimedias()
            displayRequests()
        }.onSuccess {
            displayTabs()

            fragment.setAdapter(null)

            // A negative index means no tab was requested, and takeIf turns it into null so
            // nothing scrolls.
            val activity = EntityIntent.getViewIndex(intent).takeIf { it >= 0 }
            activity?.let { i ->
                viewPager.currentItem = i
                // Once laid out, scroll down to the selected tab
                CodeUtils.runOnceOnLayoutChange(tabWrapper) {
                    // Waits 200 ms after the first layout change before measuring the distance to
                    // the tabs.
                    handler.postDelayed({
                        scrollToTab()
                        handler.postDelayed({ runnableAfterViewPagerAnimation = null }, 2000)
                    }, 200)
                }
            }

        }.continueWith { TaskUtils.logTaskError(it) }
    }

    internal fun scrollToTab() {
        // Distance to scroll so the tabs meet the nav bar, e.g. y 900 minus a 150 px bar gives 750
        // px; under 50 px counts as already there and drops any pending retry.
        val i = tabWrapper.y.toInt() - fragment.navbar.height
        if (i < 50) {
            runnableAfterViewPagerAnimation = null
        } else if (viewPagerIsAnimating) {
            // The retry repeats the whole check once the animation ends, so it measures the
            // pager's final size.
            runnableAfterViewPagerAnimation = Runnable { scrollToTab() }
        } else {
            fragment.listView.smoothScrollBy(i, 1000)
        }
    }

    override val navBar: NavBar get() = fragment.navbar

    private fun displayMultimedias(): Task<Unit?> {
        // The gallery is filled on the UI thread because it touches views.
        return EntityUtils.getEntityOrLocationMultimedias(entity!!)
                .onSuccess({ fragment.setupGallery(it.result) }, Task.UI_THREAD_EXECUTOR)
    }

    private fun displayRequests(): Task<Unit?> {
        val entity = Entity.getEntity()!!
        // Each request that has a requestType becomes a tile with that type's image and name; for
        // requests without one the lambda yields null.
        val convert = SmallContentAdapter.convert(3, entity.getEntityRequests()) { it.requestType?.let { requestType -> SmallContentAdapter.SmallContent(requestType.image, requestType.name, it) } }
        // The finished grid view is added as a list header; on failure the error is logged and
        // rethrown, so the task stays faulted and onCreate's chain skips displayTabs.
        return SmallGridFragment.makeSmallGrid(this, Localization.tf("Label_wdaa_requests_title", "Your special requests"), true, convert, object : SmallGridFragment.SmallContentClickedListener<Entity.EntityRequest> {
            override fun onContentClicked(content: Entity.EntityRequest) {
                startActivity(RequestFormActivity.getIntent(this@EntityDetailActivity, content, true))
            }

            override fun onSeeAllClicked() {
                @Suppress("SpellCheckingInspection")
                val appscr = AppScreen.makeScreen("Label_wdaa_requests_tab", ViewType.REQUESTS)
                startActivity(Router.getSingleScreenIntent(this@EntityDetailActivity, appscr))
            }
        }).onSuccess({ task -> task.result?.let { view -> fragment.addHeaderView(view) } }).continueWith { if (TaskUtils.logTaskError(it)) throw it.error else it.result }
    }

    internal fun displayTabs() {
        val slidingTabLayout = SlidingTabLayout(this)
        this.slidingTabLayout = slidingTabLayout

        // The pager is built in code, so it has no id unless one is set here.
        viewPager.id = com.xtourmaker.myfriends.R.id.pager

        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // On any change of scroll state, hides the keyboard for the focused view; a focused
            // EditText also loses focus, and its parent is made focusable in touch mode so it can
            // take that focus.
            override fun onPageScrollStateChanged(state: Int) {
                val currentFocus = currentFocus
                if (currentFocus != null) if (currentFocus is EditText) {
                    currentFocus.parent.let { it as? ViewGroup }?.apply {
                        isFocusableInTouchMode = true
                    }
                    currentFocus.clearFocus()
                    val imm = currentFocus.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(currentFocus.windowToken, 0)
                } else {
                    val imm = currentFocus.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(currentFocus.windowToken, 0)
                }
            }

            // Unlike scrollToTab, this scroll has no 50 px threshold and does not wait for the
            // pager animation.
            override fun onPageSelected(position: Int) {
                val i = tabWrapper.y.toInt() - fragment.navbar.height
                fragment.listView.smoothScrollBy(i, 1000)
            }
        })
        // Heights are in dp scaled by density, so at density 3 the strip is 150 px tall.
        tabWrapper.addView(slidingTabLayout, LinearLayout.LayoutParams.MATCH_PARENT, (50 * ImageUtils.getDensity()).roundToInt())

        tabWrapper.orientation = LinearLayout.VERTICAL
        // The 500 dp starting height is later raised by the minimumHeight set after first layout.
        tabWrapper.addView(viewPager, LinearLayout.LayoutParams.MATCH_PARENT, (500 * ImageUtils.getDensity()).roundToInt())

        fragment.addHeaderView(tabWrapper)


        // Starts on tab 0, and onCreate moves the pager to the intent's index afterwards.
        val adapter = EntityUtils.initTabs(this.slidingTabLayout!!, viewPager, fragment.childFragmentManager, 0)
        // A single tab needs no strip.
        this.slidingTabLayout!!.visibility = if (adapter.count == 1) View.GONE else View.VISIBLE

        adapter.animationListener = object : SimpleAnimatorListener() {
            override fun onAnimationStart(animation: Animator) {
                viewPagerIsAnimating = true
            }

            override fun onAnimationEnd(animation: Animator) {
                viewPagerIsAnimating = false
                runnableAfterViewPagerAnimation?.run()
            }

            // A cancelled animation clears the flag but leaves the pending runnable waiting for a
            // later end.
            override fun onAnimationCancel(animation: Animator) {
                viewPagerIsAnimating = false
            }
        }

        selectedTabColor = BaseApp.theme.colorOverWhite()
        this.slidingTabLayout!!.setSelectedIndicatorColors(selectedTabColor)
        this.slidingTabLayout!!.setTextColor(BaseApp.getColor(Colorizer.ColorTypes.MAIN_TEXT))

        // Runs after the first layout, when sizes are known: it records where the strip sits,
        // builds the pinned copy and makes the pager tall enough for the list to bring the tabs up
        // to the nav bar, e.g. list 2000 − strip 150 − bar 150 = 1700 px.
        CodeUtils.runOnFirstGlobalLayout(this.slidingTabLayout!!) { view ->
            slidingTabLayoutTop = (getVerticalPositionOfViewInActivity(this@EntityDetailActivity, view) - fragment.navbar.height).toFloat()
            makeOverlayTabLayout()

            viewPager.minimumHeight =
                    fragment.listView.measuredHeight -
                            this@EntityDetailActivity.slidingTabLayout!!.measuredHeight -
                            fragment.navbar.measuredHeight
        }

    }

    override fun setTitle(title: CharSequence) {
        super.setTitle(title)
        // Also shows the title in the fragment's own nav bar.
        fragment.setTitle(title)
    }

    override fun onBackPressed() {
        // The fragment may consume back, and only otherwise does the activity close.
        if (!fragment.handleOnBackPressed())
            super.onBackPressed()
    }

    // Shows the pinned copy of the tabs once the original tabs scroll past the nav bar
    override fun onScrollChanged(scrollY: Int, firstScroll: Boolean, dragging: Boolean) {
        // Nothing to switch until displayTabs built the strip and the first layout measured it and
        // made the copy.
        if (slidingTabLayout == null) return
        if (slidingTabLayout2 == null || slidingTabLayoutTop == 0f) return

        // With the top at 750, scrollY 760 shows the copy at the original's scrollX, and scrolling
        // back above 750 hides it and hands its offset back, so the visible tabs do not jump.
        if (scrollY >= slidingTabLayoutTop) {
            if (slidingTabLayout2!!.visibility != View.VISIBLE) {
                slidingTabLayout2!!.visibility = View.VISIBLE
                slidingTabLayout2!!.scrollX = slidingTabLayout!!.scrollX
            }
        } else {
            if (slidingTabLayout2!!.visibility == View.VISIBLE) {
                slidingTabLayout2!!.visibility = View.GONE
                slidingTabLayout!!.scrollX = slidingTabLayout2!!.scrollX
            }
        }

    }

    /**
     * Required by ObservableScrollViewCallbacks; no handling is needed here.
     */
    override fun onDownMotionEvent() {}

    override fun onUpOrCancelMotionEvent(scrollState: ScrollState) {

    }

    private fun makeOverlayTabLayout() {
        val tabLayout = copySlidingTabLayout()
        // INVISIBLE still gets laid out, and onScrollChanged treats it as hidden like GONE.
        tabLayout.visibility = View.INVISIBLE

        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, slidingTabLayout!!.height)
        // Placed one pixel into the nav bar's bottom edge.
        layoutParams.topMargin = fragment.navbar.height - 1
        // Index 1 in the root FrameLayout draws it above child 0 and below any later children.
        findViewById<FrameLayout>(R.id.root).addView(tabLayout, 1, layoutParams)

        // An opaque background keeps list content from showing through the pinned tabs.
        tabLayout.setBackgroundColor(Color.WHITE)
        CodeUtils.runOnceOnLayoutChange(tabLayout) { it.invalidate() }
        slidingTabLayout2 = tabLayout
    }

    private fun copySlidingTabLayout(): SlidingTabLayout {
        val dstTabLayout = SlidingTabLayout(this)
        // Sharing the original's ViewPager makes both strips follow the same pages and selection.
        dstTabLayout.setViewPager(slidingTabLayout!!.viewPager)

        // Both layouts are expected to hold their tab strip as child 0.
        val dstTabStrip = dstTabLayout.getChildAt(0) as SlidingTabStrip
        val srcTabStrip = slidingTabLayout!!.getChildAt(0) as SlidingTabStrip
        // Keeps the copied strip sized like the original one
        CodeUtils.runOnLayoutChange(srcTabStrip) { dstTabStrip.minimumWidth = srcTabStrip.width }

        dstTabLayout.setSelectedIndicatorColors(selectedTabColor)

        dstTabLayout.setTextColor(BaseApp.getColor(Colorizer.ColorTypes.MAIN_TEXT))

        return dstTabLayout
    }

    companion object {

        @JvmStatic
        fun getHotelMapOptions(entity: Entity?): BaseRouteCoreGoogleMapBridge.RCMapOptions? {
            // Falls back to the current Entity when none is passed.
            val entity: Entity? = entity ?: Entity.getEntity()
            entity?.let {
                // Without a location there is nothing to show, so the result is null.
                val location = it.location ?: return null

                val mapOptions = BaseRouteCoreGoogleMapBridge.RCMapOptions().apply {
                    enableMyLocation = true
                    displayPoint(HotelItem(it.name, location.latitude, location.longitude))
                    // The directions callback uses the same entity and location as the displayed
                    // point.
                    onDirectionsListener(Runnable { EntityUtils.openDirections(it, location) })
                }

                return mapOptions
            }
            return null
        }

    }

}
