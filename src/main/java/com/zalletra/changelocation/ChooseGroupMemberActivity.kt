/*
 * Walks the user through choosing a language, then a location, then a group member, and restarts
 * the app at the splash screen with the chosen member. onCreate picks the first screen, and each
 * fragment reports its choice back through the listener methods, which push the next screen onto
 * the back stack and update the title, the left nav button and the map button. Every member list
 * also refreshes the map markers in mapOptions, and toggleMap shows these in place of the list.
 * The navBar, logoView and current-fragment fields are shared by all these paths.
 */
package com.zalletra.changelocation

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.Gravity
import android.view.View
import android.widget.ImageView

import com.renleren.common.CFActivity
import com.renleren.common.extensions.tintBitmap
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.LocalizationUtils.Lang
import com.renleren.common.utils.MapHelper
import com.google.android.gms.maps.LocationSource
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.zalletra.R
import com.zalletra.app.Analytics
import com.zalletra.app.BaseApp
import com.zalletra.app.NavBar
import com.zalletra.app.SetupHelpers
import com.zalletra.app.SplashScreen
import com.zalletra.common.ImageCache
import com.zalletra.common.LocationManager
import com.zalletra.entity.BaseFragment
import com.zalletra.entity.EntityMember
import com.zalletra.maps.MySightMapFragment
import com.zalletra.screens.ActivityWithHeader
import com.zalletra.services.ConfigurationManager
import com.zalletra.services.Entity

import java.util.Locale

import pt.beware.RouteCore.UI.BaseRouteCoreGoogleMapBridge
import pt.beware.common.Localization

class ChooseGroupMemberActivity : CFActivity(), ChooseDestinationFragment.OnLocationClickListener, ChooseMembersFragment.OnClickListener, LocationSource.OnLocationChangedListener, ActivityWithHeader, ChooseLanguageFragment.OnLanguageClickListener {
    /**
     * Also mirrors the title into the nav bar, so the first call here builds navBar through its
     * lazy initializer.
     */
    override fun setTitle(title: CharSequence) {
        super.setTitle(title)
        navBar.title = title
    }

    private val entity = Entity.getEntity()
    /**
     * Built on first access, after setContentView. Building it also fills openMapIcon and
     * closeMapIcon, which toggleMap relies on.
     */
    private val navBar by lazy { initNavBar() }

    /**
     * Stays null until the first member list is built by updateMapOptions. toggleMap passes it to
     * the map as it is.
     */
    private var mapOptions: BaseRouteCoreGoogleMapBridge.RCMapOptions? = null
    private var mapFragment: MySightMapFragment? = null
    private var mapView: View? = null
    private lateinit var openMapIcon: BitmapDrawable
    private lateinit var closeMapIcon: BitmapDrawable
    /**
     * Decides which way toggleMap switches, and whether Back closes the map or pops a screen.
     */
    private var isMapVisible: Boolean = false
    private var fragView: View? = null
    /**
     * The last fragment set or pushed. Back presses do not update it.
     */
    private var fragment: BaseFragment? = null
    /**
     * Ensures the GROUP_SCREEN analytics event is sent at most once per activity instance.
     */
    private var sentScreenAnalytics: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // The screens are built again below, so the system's saved fragments are not restored: their
        // lists and listeners are only fields, set by newInstance.
        super.onCreate(null)
        setContentView(R.layout.activity_choose_destination)

        // Must run before navBar is first touched, because initNavBar reads its icons from
        // ImageCache.
        ImageCache.init(applicationContext)

        logoView = findViewById<ImageView>(R.id.main_logo)      as ImageView
        SetupHelpers.setupLogoView(logoView)

        val langs = ConfigurationManager.getConfiguration()!!.langs
        // Branch order sets priority. For example, with languages configured and none chosen yet,
        // the language list wins even when the entity has locations.
        val baseFragment = when {
            langs.isNotEmpty() && Localization.getCurrentLanguage() == null -> {
                getLanguagesFragment(langs)
            }
            entity!!.hasLocations() && entity.showLocations() -> {
                // Throws if Entity.getLocations returns null for this entity.
                getLocationFragment()!!
            }
            else -> {
                // A member list at the root shows the map button right away. For later member
                // lists, pushFragment does this.
                getMemberFragment(null).also { showMapButton() }
            }
        }

        // The root screen gets the settings button. currentLeftButtonIsSettings starts false, so
        // this first call always takes effect.
        setCurrentLeftButtonIsSettings(true)
        setFragment(baseFragment)
        setTitleByFragment(baseFragment)


        // The listener is removed in onStop. onLocationChanged ignores every update.
        LocationManager.manager.addListenerAndLocate(this)

        listenToLogoHeight()
    }

    /**
     * If the logo has not been laid out with a height yet, this re-registers for the next layout.
     * The header height reaches the current fragment only once it is non-zero.
     */
    private fun listenToLogoHeight() {
        CodeUtils.runOnFirstGlobalLayout(logoView!!) { view ->
            if (view.height == 0) listenToLogoHeight()
            else fragment!!.updateHeaderHeight(view.height)
        }
    }

    override fun onStop() {
        super.onStop()
        LocationManager.manager.removeListener(this)
    }

    private fun initNavBar(): NavBar {
        openMapIcon = ImageCache.instance.getIcon(ImageCache.Icon.MAP_OPEN)!!
        closeMapIcon = ImageCache.instance.getIcon(ImageCache.Icon.MAP_CLOSE)!!

        // The right button stays VISIBLE. Showing and hiding it only animates alpha, starting from
        // fully transparent.
        return (findViewById<NavBar>(R.id.navbar) as NavBar).apply {
            setRightButton(openMapIcon) { toggleMap() }

            this.rightButton.alpha = 0f
            this.rightButton.visibility = View.VISIBLE
            this.titleView.gravity = Gravity.CENTER
        }
    }

    @SuppressLint("CommitTransaction")
    private fun toggleMap() {
        // Closing restores the list and the logo. mapView and fragView are set the first time the
        // map opens, which must happen before this branch runs.
        if (isMapVisible) {
            isMapVisible = false

            mapView!!.visibility = View.GONE
            fragView!!.visibility = View.VISIBLE

            logoView!!.visibility = View.VISIBLE

            navBar.setRightButtonDrawable(openMapIcon)
        } else {
            isMapVisible = true
            navBar.setRightButtonDrawable(closeMapIcon)

            // The map fragment is added to R.id.map only once and then kept. Later toggles only
            // switch view visibility.
            if (mapFragment == null) {
                mapFragment = MySightMapFragment()

                //Map id to fragment
                val fr = supportFragmentManager.beginTransaction()
                fr.add(R.id.map, mapFragment!!)
                fr.commit()

                mapView = findViewById(R.id.map)
                fragView = findViewById(R.id.container)
            }

            //Update map
            mapFragment!!.setRCMapOptions(mapOptions)

            //Show map view
            mapView!!.setVisibility(View.VISIBLE)
            //Hide list view
            fragView!!.setVisibility(View.GONE)

            logoView!!.visibility = View.GONE
        }
    }

    private var logoView: ImageView? = null

    /**
     * Replaces the container without adding to the back stack. It is used only for the root
     * screen.
     */
    private fun setFragment(fragment: BaseFragment) {
        val fr = supportFragmentManager.beginTransaction()
        fr.replace(R.id.container, fragment)
        fr.commit()

        this.fragment = fragment
    }


    /**
     * A location with nested locations opens another location list. Otherwise its members are
     * listed.
     */
    override fun onLocationClicked(location: Entity.Location) {
        val children = location.children
        if (children.containsLocations()) {
            //Show locations
            pushFragment(getLocationFragment(children.locations))

        } else {
            //Show members
            pushFragment(getMemberFragment(children.members))
        }
    }

    private fun getMemberFragment(members: List<EntityMember>?): ChooseMembersFragment {
        // A null list means all of the entity's members.
        val members = members ?: entity!!.getEntityMembers()
        updateMapOptions(members)
        if (!sentScreenAnalytics) {
            sentScreenAnalytics = true
            Analytics.screen("GROUP_SCREEN")
        }
        return ChooseMembersFragment.newInstance(entity!!.description, members, this)
    }

    private fun updateMapOptions(members: List<EntityMember>) {
        // One-time setup of the map initializer and the shared options with their marker click
        // listener.
        if (mapOptions == null) {
            MapsInitializer.initialize(applicationContext)

            mapOptions = BaseRouteCoreGoogleMapBridge.RCMapOptions()

            mapOptions!!.clickListener(object : BaseRouteCoreGoogleMapBridge.OnPointClick() {
                override fun markerClicked(marker: Marker) {
                    // Markers are matched back to members by their title
                    val title = marker.getTitle()
                    // The first member whose entityName equals the marker title is chosen, so
                    // duplicate names resolve to the earliest member. If no member matches,
                    // nothing happens.
                    for (member in entity!!.getEntityMembers()) {
                        if (member.entityName == title) {
                            onMemberClicked(member)
                            break
                        }
                    }
                }
            })
        }

        val points = ArrayList<MarkerOptions>()

        // Members without a location get no marker. For example, 5 members with 2 unlocated give 3
        // markers.
        for (member in members) {
            val location = member.location
            if (location != null) {
                val ll = MapHelper.LL(location)
                val pm = MarkerOptions().title(member.entityName).position(ll)

                points.add(anchoredBitmap.set(pm))
            }
        }

        mapOptions!!.displayMarkers(points)
    }

    /**
     * Built once and reused for every marker: the local drawable tinted with the theme's
     * colorOverWhite and anchored at its bottom center.
     */
    private val anchoredBitmap by lazy {
        MapsInitializer.initialize(applicationContext)

        val bitmap = tintBitmap(resources, R.drawable.local, BaseApp.theme.colorOverWhite())
        MapHelper.AnchoredBitmap(bitmap, MapHelper.AnchorPlacement.CENTER_BOTTOM)
    }

    override fun onMemberClicked(member: EntityMember) {
        // The member is stored first. CLEAR_TASK with NEW_TASK then starts the splash screen in a
        // fresh task, which removes this activity.
        BaseApp.setNewMember(member)
        val i = Intent(this, SplashScreen::class.java)
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(i)
    }

    private fun getLanguagesFragment(langs: List<Lang>): ChooseLanguageFragment = ChooseLanguageFragment.newInstance(this, langs)

    private fun getLocationFragment() = Entity.getLocations(entity!!)?.let { getLocationFragment(it) }

    /**
     * Builds a location list fragment with this activity as its click listener.
     */
    private fun getLocationFragment(locations: List<Entity.Location>) = ChooseDestinationFragment.newInstance(locations, this, true)

    private fun pushFragment(f: BaseFragment) {
        val transaction = supportFragmentManager.beginTransaction()
        // The first pair animates the push, and the second pair animates the reverse when the back
        // stack pops.
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
        transaction.replace(R.id.container, f, f.javaClass.name)
        transaction.addToBackStack("")
        transaction.commit()

        // Pushed screens get a back button instead of settings.
        setCurrentLeftButtonIsSettings(false)
        // Only member lists reveal the map button. onBackPressed fades it out after every pop.
        if (f is ChooseMembersFragment) showMapButton()

        this.fragment = f
        setTitleByFragment(f)
    }

    /**
     * When the map is open, Back only closes the map. Otherwise the screen is popped, the settings
     * button returns at the root, and the title is read again from the container fragment.
     */
    override fun onBackPressed() {
        if (isMapVisible) {
            toggleMap()
        } else {
            super.onBackPressed()
            if (supportFragmentManager.backStackEntryCount == 0) setCurrentLeftButtonIsSettings(true)
            setTitleByFragment()
            hideMapButton()
        }
    }

    override fun onLocationChanged(location: Location) {}

    private var currentLocale: Locale? = null

    /**
     * The first start only records the locale. A later start with a different locale, for example
     * after a language change in settings, recreates the activity so every screen is rebuilt.
     */
    override fun onStart() {
        super.onStart()
        val locale = Localization.getCurrentLocale()
        if (currentLocale == null) {
            currentLocale = locale
            return
        }

        if (CodeUtils.equals(locale, currentLocale)) return

        currentLocale = locale

        recreate()
    }

    /**
     * By default this uses the fragment currently in the container. Nothing changes if the
     * container is empty.
     */
    private fun setTitleByFragment(fragment: Fragment? = supportFragmentManager.findFragmentById(R.id.container)) {
        if (fragment == null) return
        setTitle(
                when {
                    // Classes are compared exactly, so every other fragment, including the member
                    // list, gets the member label.
                    fragment::class == ChooseLanguageFragment::class -> Localization.tOtherLangs("Label_wdaa_select_language")
                    fragment::class == ChooseDestinationFragment::class -> Localization.tf("Label_wdaa_select_location")
                    else -> Localization.ttf(entity!!.memberSelectLabel, "Label_wdaa_settings_chooseamember", "Choose a member")
                })
    }

    private fun hideMapButton() = setMapButtonVisible(false)
    private fun showMapButton() = setMapButtonVisible(true)

    private fun setMapButtonVisible(visible: Boolean) {
        // A 250 ms fade between fully transparent and opaque.
        navBar.rightButton.animate().alpha(if (visible) 1f else 0f).setDuration(250).start()
    }

    private var currentLeftButtonIsSettings: Boolean = false

    private fun setCurrentLeftButtonIsSettings(value: Boolean) {
        // Skipping unchanged values avoids rebinding the left button on every push.
        if (currentLeftButtonIsSettings == value) return

        currentLeftButtonIsSettings = value

        if (value) {
            with(navBar) {
                // The settings button is wired through ImageCache. Its click also logs an
                // analytics event.
                ImageCache.instance.settingsButton.setOnButton(leftButton) {
                    Analytics.event("HOME", "SELECT_SETTINGS")
                }

                leftButton.visibility = View.VISIBLE
            }
        } else
            navBar.setBackButton(onClickListener = View.OnClickListener { onBackPressed() })
    }

    override fun headerHeight(): Int {
        return SetupHelpers.getLastLogoHeight()
    }

    override fun onScrollChanged(scrollY: Int) {
        // Moves the logo up by the scroll amount. For example, scrollY 40 gives translationY -40.
        logoView!!.translationY = -scrollY.toFloat()
    }

    override fun onLanguageSelected(location: Lang) {
        // Uses the same choice as onCreate's later branches, but pushes onto the back stack so
        // Back returns to the language list.
        if (entity!!.hasLocations() && entity.showLocations())
            pushFragment(getLocationFragment()!!)
        else
            pushFragment(getMemberFragment(null))
    }
}
