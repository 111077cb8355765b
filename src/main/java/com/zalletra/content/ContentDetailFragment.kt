/*
 * Builds a content detail screen as one scrolling list: a collapsing place header with a photo
 * gallery, then optional description and audio rows, then footer rows, an optional map row and a
 * white bottom spacer. Callers wait on getInitTask, which completes once onViewCreated has
 * inflated and arranged the views. They then fill the screen through setTitle, addDescription,
 * addFooterViews, setMapOptions and setAdapter. Scrolling drives onScrollChanged, which turns
 * scrollY into a 0..1 ratio of maxScroll (header height minus nav bar height) and uses it to fade
 * the nav bar and collapse the header. The companion builds footer buttons that all share the
 * styling in makeFooterButton.
 */
package com.zalletra.content

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.webkit.URLUtil
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListAdapter
import android.widget.RelativeLayout
import android.widget.TextView

import bolts.Task
import bolts.TaskCompletionSource

import com.renleren.common.extensions.lpHeight
import com.renleren.common.extensions.measureHeight
import com.renleren.common.utils.CompoundPlacement
import com.renleren.common.utils.Image
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.renleren.common.utils.MSDrawable
import com.renleren.common.utils.UrlUtils
import com.renleren.common.utils.runOnceOnLayoutChange
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks
import com.github.ksoichiro.android.observablescrollview.ScrollState
import com.github.ksoichiro.android.observablescrollview.ScrollUtils
import com.zalletra.AutoTAG
import com.zalletra.R
import com.zalletra.ar.ArActivity
import com.zalletra.app.BaseApp
import com.zalletra.app.NavBar
import com.zalletra.common.Colorizer
import com.zalletra.common.ImageCache
import com.zalletra.customViews.GUObservableListView
import com.zalletra.guest.AppInfo
import com.zalletra.maps.MySightMapFragment
import com.jakewharton.rxbinding2.internal.VoidToUnit
import com.jakewharton.rxbinding2.view.RxView
import com.nineoldandroids.view.ViewHelper
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.components.support.RxFragment
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

import kotlin.math.roundToInt

import pt.beware.RouteCore.Point
import pt.beware.RouteCore.UI.BaseRouteCoreGoogleMapBridge
import pt.beware.common.Localization

/**
 * Also acts as the scroll callback of its own list. Every scroll event is handled here and then
 * passed on to the host activity when that activity implements ObservableScrollViewCallbacks.
 */
class ContentDetailFragment : RxFragment(), ObservableScrollViewCallbacks, AutoTAG {

    /**
     * Callers should wait on this task before calling methods that touch views, because the lazy
     * view properties need rootView to be assigned first.
     */
    fun getInitTask(): Task<Void> = initTaskSource.task

    /**
     * It is completed with trySetResult, so a second onViewCreated does not throw. The task keeps
     * its first result.
     */
    private val initTaskSource: TaskCompletionSource<Void> = TaskCompletionSource()

    /**
     * Assigned in onViewCreated. Reading any lazy view property before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var rootView: RelativeLayout

    /**
     * Each lazy view lookup runs once, on first access, and the result is cached for the life of
     * the fragment instance.
     */
    val listView by lazy { rootView.findViewById<GUObservableListView>(R.id.scrollview) }

    val placeHeaderView by lazy { rootView.findViewById<PlaceHeaderView>(R.id.header) }

    val descriptionView by lazy { rootView.findViewById<TextView>(R.id.description_view) }


    private lateinit var mapFragment: MySightMapFragment

    /**
     * Kept as the last footer row. Its height comes from computeDescriptionViewMinHeightAdapter,
     * so the nav bar, the rows and this spacer together reach at least the list's height.
     */
    private val bottomSpaceView by lazy { View(context).also {
        it.layoutParams = AbsListView.LayoutParams(MATCH_PARENT, 0)
        it.setBackgroundColor(Color.WHITE)
    }}

    private val mapView by lazy { rootView.findViewById<FrameLayout>(R.id.mapview) }

    /** Container for footer views that stay on screen outside of the list. */
    private val overlayedFooter by lazy { rootView.findViewById<LinearLayout>(R.id.container) }

    val navbar by lazy { rootView.findViewById<NavBar>(R.id.navbar) }

    /**
     * Stays null until setupNavBarRightButton runs. onScrollChanged only fades the button once it
     * is set.
     */
    private var navbarOuterRightButton: ImageButton? = null

    /** Scroll distance after which the header is fully collapsed under the nav bar */
    private var maxScroll: Int = 0

    /**
     * Created in setupMap after the map fragment has finished initialising. While it is null,
     * handleOnBackPressed returns false.
     */
    private var mapAnimationHelper: MapAnimationHelper? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.place_detail_v2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The root of place_detail_v2 must be a RelativeLayout; any other root fails this cast.
        rootView = view as RelativeLayout
        initUI()
        // Completed after initUI, so code waiting on the task finds the views already detached,
        // re-added and measured for the list.
        initTaskSource.trySetResult(null)
    }

    private fun initUI() {
        setupNavBar()
        layoutUI()
        listView.setScrollViewCallbacks(this)
    }

    private fun setupNavBar() {
        navbar.setBackButton(ImageCache.instance.getIcon(ImageCache.Icon.BACK)?.mutate())
    }

    private fun layoutUI() {
        val screenWidth = resources.displayMetrics.widthPixels
        // The map fragment is declared in the layout under R.id.mapview. setupMap runs only if
        // afterInit succeeds, and it reads maxScroll as it stands at that moment.
        val mapFragment = childFragmentManager.findFragmentById(R.id.mapview) as MySightMapFragment
        this.mapFragment = mapFragment
        mapFragment.afterInit().onSuccess { setupMap(mapFragment) }

        (placeHeaderView.parent as? ViewGroup)?.removeView(placeHeaderView)
        (descriptionView.parent as? ViewGroup)?.removeView(descriptionView)
        (mapView.parent as? ViewGroup)?.removeView(mapView)

        // The three views above are pulled out of the inflated layout so they can become list
        // header and footer rows. Those rows need AbsListView.LayoutParams rather than the params
        // they were inflated with.
        listView.divider = null
        val layoutParams = AbsListView.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        placeHeaderView.layoutParams = layoutParams
        descriptionView.layoutParams = layoutParams
        // The map row is 4/9 of the screen width tall. For example, a 1080 px wide screen gives a
        // 480 px map.
        mapView.layoutParams = AbsListView.LayoutParams(MATCH_PARENT, (MAP_ASPECT_RATIO * screenWidth).toInt())

        // Only the place header is added now. Description, audio, footers and map are added later
        // by the public methods, in the order they are called.
        listView.addHeaderView(placeHeaderView)
        // Applies the unscrolled state (ratio 0) to the nav bar and header before any real scroll
        // event arrives.
        onScrollChanged(0, true, false)
        navbar.visibility = View.VISIBLE

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) listView.adapter = null

        // Outside EntityDetailActivity, the bottom spacer height is recomputed on every layout
        // pass that changes the row count. Inside it, only maxScroll is derived, and only once.
        if (activity !is EntityDetailActivity) {
            // Resizes the bottom spacer whenever the list content changes
            RxView.globalLayouts(listView).map(VoidToUnit).bindUntilEvent(this, FragmentEvent.DESTROY_VIEW)
                    .filter { listView.adapter != null }
                    .map { listView.adapter.count }.distinctUntilChanged()
                    .map { computeDescriptionViewMinHeightAdapter() }.distinctUntilChanged()
                    .doOnNext { bottomSpaceView.lpHeight = it }
                    .subscribe(
                            { Log.d(TAG, "listView.globalLayouts: $it") },
                            { Log.w(TAG, "listView.globalLayouts: error", it) },
                            { Log.d(TAG, "listView.globalLayouts: completed") })
        } else {
            // Waits for the first layout in which the header has a height, then sets maxScroll.
            // For example, a 900 px header under a 150 px nav bar gives 750. firstOrError ends the
            // subscription after that single value.
            RxView.layoutChanges(view!!).map(VoidToUnit).filter { placeHeaderView.measuredHeight != 0 }.firstOrError().map {
                maxScroll = placeHeaderView.measuredHeight - navbar.measuredHeight
                Unit
            }.subscribe({}, { Log.w(TAG, "view.layoutChanges: error", it) })
        }
    }

    /**
     * Returns the list height minus the nav bar height and the heights of all positions after 0,
     * excluding the spacer, floored at 0. For example, 1800 − (150 + 1000) = 650. If the other
     * rows add up to 2000, the result is 0.
     */
    private fun computeDescriptionViewMinHeightAdapter(): Int {
        val adapter = listView.adapter

        // Each row is built with no convertView and measured at the list's width. The spacer is
        // then removed from the list by identity before heights are summed.
        val otherRows = (1 until adapter.count).map { adapter.getView(it, null, listView) }

        val otherContentHeight = otherRows.minus(bottomSpaceView).sumBy { it.measureHeight(listView.measuredWidth) }

        val heightWithoutContent = navbar.height + otherContentHeight

        return (listView.height - heightWithoutContent).coerceAtLeast(0)
    }

    fun addHeaderView(v: View) {
        listView.addHeaderView(v)
    }

    /**
     * These views go into the overlay container, not the list, so they stay on screen while the
     * list scrolls.
     */
    fun addPermanentFooterView(view: View) {
        overlayedFooter.addView(view, ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
    }

    /**
     * Every footer is preceded by its own divider row.
     */
    private fun addFooterView(v: View) {
        listView.addFooterView(makeWhiteDivider())
        listView.addFooterView(v)
    }

    /**
     * The spacer is removed and then added again, so it ends up after the footers just added.
     * Removing it when it is not yet in the list simply does nothing.
     */
    fun addFooterViews(views: List<View>) {
        views.forEach (::addFooterView)

        listView.removeFooterView(bottomSpaceView)
        listView.addFooterView(bottomSpaceView)
    }

    private fun makeWhiteDivider(): View {
        val v1 = View(context)
        // Two density-scaled pixels tall. At density 3 this is 6 px.
        val dividerHeight = (2 * ImageUtils.getDensity()).roundToInt()
        v1.layoutParams = AbsListView.LayoutParams(MATCH_PARENT, dividerHeight)
        return v1
    }


    private fun setupMap(fragment: MySightMapFragment) {
        // maxScroll is passed by value, so later changes to it do not reach this helper.
        mapAnimationHelper = MapAnimationHelper(this, fragment, navbar, listView, maxScroll)
    }

    private var bookBtn: Button? = null

    /**
     * Created on first call and reused afterwards. Nothing here attaches it to a layout.
     */
    fun getBookBtn(): Button {
        if (bookBtn == null) bookBtn = Button(context)
        return bookBtn!!
    }

    fun setTitle(title: CharSequence) {
        navbar.setTitle(title)
        // The title is set in both places. The nav bar copy only becomes visible as its alpha
        // rises with scroll.
        placeHeaderView.setTitle(title)
    }

    fun setupNavBarRightButton(): ImageButton {
        navbarOuterRightButton = navbar.rightButton.also {
            it.visibility = View.VISIBLE
            // Starts fully transparent; onScrollChanged sets its alpha to f1.
            it.alpha = 0f
        }
        return navbarOuterRightButton!!
    }

    /**
     * Top-to-bottom gradient from black at alpha 50 down to transparent. It is shown whenever the
     * scroll ratio is below 1.
     */
    private val navBarBackgroundColor0 = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(50, 0).map { Color.argb(it, 0, 0, 0)}.toIntArray())
    /**
     * Solid theme colour. It replaces the gradient only when the ratio is exactly 1.
     */
    private val navBarBackgroundColor1 = ColorDrawable(BaseApp.theme.getNavBarBackgroundColor())

    /**
     * -1 lies outside the clamped 0..1 range, so the first onScrollChanged call always applies its
     * changes.
     */
    private var lastRatio: Float = -1f

    override fun onScrollChanged(scrollY: Int, firstScroll: Boolean, dragging: Boolean) {
        (activity as? ObservableScrollViewCallbacks)?.onScrollChanged(scrollY, firstScroll, dragging)

        // Before maxScroll is known 0/0 gives NaN, which falls back to the unscrolled ratio.
        val float = ScrollUtils.getFloat(scrollY.toFloat() / maxScroll, 0f, 1f).let { if (it.isNaN()) 0f else it }

        // Skips all work when the ratio has not changed. For example, every scroll past maxScroll
        // clamps to 1.
        if (lastRatio == float) return

        // f1 stays 0 until 90% of maxScroll, then rises linearly. For example, with maxScroll 750
        // and scrollY 720, the ratio is 0.96 and f1 is 0.6.
        val f1 = ScrollUtils.getFloat(10*float-9, 0f, 1f)

        BaseApp.theme.changeForegroundNavBarColors(navbar, f1)

        // The gradient fades as f1 rises. At f1 = 0.6 its alpha is (0.4 × 255) = 102.
        navBarBackgroundColor0.alpha = ((1 - f1) * 255).toInt()
        navbar.background = if (float == 1f) navBarBackgroundColor1 else navBarBackgroundColor0
        navbar.titleView.alpha = f1
        navbarOuterRightButton?.alpha = f1

        // Scroll ratio for the header: stays 0 until 70% of the scroll, then grows to 1
        val patternRatio = ScrollUtils.getFloat( 3.3333333f*float -2.333f , 0f, 1f)

        // Continuing the example: a ratio of 0.96 gives patternRatio 3.2 − 2.333 ≈ 0.867.
        placeHeaderView.setScrollStateRatio(patternRatio)

        val galleryView = placeHeaderView.galleryView

        // Moves the gallery down by half the scroll distance, so it drifts slower than the list. A
        // scrollY of 720 gives 360.
        ViewHelper.setTranslationY(galleryView, (scrollY / 2).toFloat())
        // Hidden once the ratio passes 0.8, which is before f1 starts to rise.
        galleryView.visibility = if (float > 0.8) View.INVISIBLE else View.VISIBLE

        lastRatio = float
    }

    fun setAdapter(adapter: ListAdapter?) {
        listView.adapter = adapter
    }

    fun setOnItemClickListener(listener: AdapterView.OnItemClickListener?) {
        listView.onItemClickListener = listener
    }

    fun setupGallery(urlList: List<String>) {
        placeHeaderView.galleryView.setupWithZoomForUrls(urlList, activity)
    }

    /**
     * A null value removes the map footer. Otherwise the parent check ensures the map row is added
     * only once before the options are forwarded.
     */
    fun setMapOptions(options: BaseRouteCoreGoogleMapBridge.RCMapOptions?) {
        if (options == null) {
            listView.removeFooterView(mapView)
        } else {
            if (mapView.parent == null) listView.addFooterView(mapView)

            mapFragment.setRCMapOptions(options)
        }
    }

    fun handleOnBackPressed(): Boolean {
        // Returns true only when the map was fullscreen and has just been shrunk back. Otherwise
        // the caller handles the back press itself.
        return mapAnimationHelper?.let { if (it.isMapFullscreen) { it.makeMapRegular(); return true } else false } ?: false
    }

    fun addDescription(description: String) {
        // The themed body text is set before the view is added as a header row after any existing
        // headers.
        BaseApp.theme.setupBodyWithLinks(descriptionView, description)
        addHeaderView(descriptionView)
    }

    fun addPlayAudio(audioFile: String) {
        // The button's compound drawable has normal and selected images, both tinted with the
        // button's current text colour.
        val playAudioBtn = Button(activity).apply {
            val textColor = BaseApp.theme.colorOverWhite()

            setPadding(0, 0, 0, 0)
            gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
            compoundDrawablePadding = (10 * ImageUtils.getDensity()).roundToInt()
            background = null
            setTextColor(textColor)
            text = "[ Play Audio ]"

            val tc = currentTextColor
            setCompoundDrawablesWithIntrinsicBounds(
                    MSDrawable(this@ContentDetailFragment.resources).normalRes(R.drawable.bt_start_audio, tc).selectedRes(R.drawable.bt_end_audio, tc).build(),
                    null, null, null)
        }

        // AudioButton receives both the button and the audio file path.
        AudioButton(playAudioBtn, audioFile)

        // The FrameLayout wrapper lets the 20 dp side margins and 10 dp top margin take effect
        // inside a list row.
        val parent = FrameLayout(activity)
        parent.addView(playAudioBtn, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).also {
            it.leftMargin = (20 * ImageUtils.getDensity()).roundToInt()
            it.topMargin = (10* ImageUtils.getDensity()).roundToInt()
            it.rightMargin = (20*ImageUtils.getDensity()).roundToInt()
        })

        addHeaderView(parent)
    }

    /**
     * A new gallery aspect ratio changes the header height, so maxScroll is recomputed after the
     * header's next layout.
     */
    fun setGalleryRatio(galleryRatio: Double?) {
        val galleryView = placeHeaderView.galleryView
        galleryView.setAspectRatio(galleryRatio)
        placeHeaderView.runOnceOnLayoutChange {
            maxScroll = it.measuredHeight - navbar.measuredHeight
        }
    }

    override fun onDownMotionEvent() {
    }

    override fun onUpOrCancelMotionEvent(scrollState: ScrollState) {
    }

    companion object {

        /**
         * Ratio of map height to screen width.
         */
        const val MAP_ASPECT_RATIO = 4.0 / 9.0

        fun createSiteButton(context: Context, url: String, content: Content<*>): TextView {
            return createFooterButton(context, Image.icon(R.drawable.icon_url), Localization.tf("Label_wdaa_view_website", "OPEN WEBSITE"), View.OnClickListener {
                content.analyticsOpenUrl()
                UrlUtils.tryStartIntentForUrl(context, if (URLUtil.isNetworkUrl(url)) url else "http://$url")
            })
        }

        fun createFooterButton(context: Context, icon: Image, text: String, clickListener: View.OnClickListener): TextView {
            val btn = ContentDetailFragment.makeFooterButton(context, icon)
            btn.text = text
            btn.setOnClickListener(clickListener)
            return btn
        }

        /**
         * The divider spans 45% of the width, centred. At 1080 px, w is 486 and each side inset is
         * 297. With density 3, the row is 75 + 3 px tall, and the bottom inset of 75 leaves a 3 px
         * grey line at the top.
         */
        internal fun createDivider(context: Context): View {
            val res = context.resources
            val divider = View(context)
            val w = (res.displayMetrics.widthPixels * 0.45f).toInt()
            val padding = (res.displayMetrics.widthPixels - w) / 2

            val height = (25 * ImageUtils.getDensity()).roundToInt()
            divider.background = InsetDrawable(ColorDrawable(Color.LTGRAY), padding, 0, padding, height)
            divider.layoutParams = AbsListView.LayoutParams(MATCH_PARENT, height + (1 * ImageUtils.getDensity()).roundToInt())
            return divider
        }

        fun createARButton(context: Context, point: Point): TextView {
            return createFooterButton(
                    context,
                    Image.icon(R.drawable.aug_reality).tint(BaseApp.getColor(Colorizer.ColorTypes.MAIN_TEXT)),
                    Localization.tf("Label_wdaa_augmented_reality"),
                    View.OnClickListener {
                        context.startActivity(PlaceIntentBuilder(context, ArActivity::class.java).point(point).build())
                    })
        }


        fun createUberButton(context: Context, location: Location, name: String, analyticsContent: Content<*>?): TextView {
            val listener = uberClickListener(context, location, name, analyticsContent)

            return createFooterButton(
                    context,
                    Image.icon(R.drawable.uber_badge_24),
                    Localization.tf("Label_wdaa_ride_with_uber"),
                    listener)
        }

        /**
         * Returns null when the Google Maps app is not installed, so callers must skip the button
         * in that case.
         */
        fun createGMapsButton(context: Context, location: Location, analyticsContent: Content<*>?): TextView? {
            val googleMapsApp = AppInfo("com.google.android.apps.maps")
            if (!googleMapsApp.installed) return null
            val listener = gmapsClickListener(context, location, analyticsContent)

            return createFooterButton(context, Image.drawable(googleMapsApp.icon!!), Localization.tf("Label_wdaa_ride_with_gmaps"),
                    listener)
        }

        fun createCabifyButton(context: Context, location: Location, name: String, analyticsContent: Content<*>?): TextView {
            val listener = cabifyClickListener(context, location, name, analyticsContent)

            return createFooterButton(
                    context,
                    Image.icon(R.drawable.ride_with_cabify),
                    Localization.tf("Label_wdaa_ride_with_cabify"),
                    listener)
        }

        fun createCityMapperButton(context: Context, location: Location, name: String, analyticsContent: Content<*>?): TextView {
            val listener = cityMapperClickListener(analyticsContent, context, location, name)

            return createFooterButton(
                    context,
                    Image.icon(R.drawable.citymapper),
                    Localization.tf("Label_wdaa_view_citymapper"),
                    listener)
        }



        /**
         * Shared footer button style: all-caps 14 sp semibold text, 24 × 12 dp padding, and a
         * pressed-state background. The icon is capped at 24 dp and placed to the left of the
         * text. The background colour resource is read with the API suited to the running SDK
         * version.
         */
        @JvmStatic
        fun makeFooterButton(context: Context, icon: Image): TextView {
            return TextView(context).apply {
                isAllCaps = true
                val horizontalPadding = (24 * ImageUtils.getDensity()).roundToInt()
                val verticalPadding = (12 * ImageUtils.getDensity()).roundToInt()
                setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
                compoundDrawablePadding = (12 * ImageUtils.getDensity()).roundToInt()
                gravity = Gravity.CENTER_VERTICAL
                setTextColor(BaseApp.getColor(Colorizer.ColorTypes.MAIN_TEXT))
                typeface = ResourcesCompat.getFont(this.context, R.font.opensanssemibold)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)

                @Suppress("DEPRECATION")
                val backgroundColor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) context.getColor(R.color.content_footer_buttons)
                else context.resources.getColor(R.color.content_footer_buttons)
                MSDrawable().normalColor(backgroundColor).pressedColor().asBackground(this)

                val iconSize = (24 * ImageUtils.getDensity()).roundToInt()
                icon.crop = false
                icon.maxWidth = iconSize
                icon.maxHeight = iconSize
                icon.crop = true
                icon.clipPathForCrop = null
                icon.placeOn(this, CompoundPlacement.LEFT)
            }
        }
    }
}
