/*
 * Wraps the app's domain objects (places, events, nearby points, routes, view contents, ads and
 * the single entity) behind one abstract Content type. A detail screen can then read the name,
 * description, images, subtitle, map options, list adapter and footer buttons without knowing the
 * concrete class. Each subclass maps these members onto its wrapped `original` and sends its
 * analytics calls to category-specific events. The companion's fromOriginal picks a subclass by
 * runtime type, and getContentType picks the Type tag that PointContent switches on. Values that
 * may load later (subtitle, image URLs, extra subtitles) are returned as bolts Tasks, so callers
 * continue on them rather than reading them directly.
 */
package com.zalletra.content

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.LinearLayout
import android.widget.ListAdapter
import android.widget.TextView

import bolts.Task

import com.renleren.common.utils.CFLocation
import com.renleren.common.utils.CFLocationManager
import com.renleren.common.utils.Image
import com.renleren.common.utils.Log
import com.zalletra.ads.Ad
import com.zalletra.ads.AdScreen
import com.zalletra.app.Analytics
import com.zalletra.collections.AdditionalInfoAdapter
import com.zalletra.common.LocationManager
import com.zalletra.common.keys.StatisticConstants
import com.zalletra.favorites.FavoritesManager
import com.zalletra.guest.GuestHelper
import com.zalletra.places.BasePoiAdapter
import com.zalletra.places.CollectionPlacesAdapter
import com.zalletra.places.CollectionPlacesWithTextAdapter
import com.zalletra.places.SequentialCollectionPlacesAdapter
import com.zalletra.screens.model.Place
import com.zalletra.screens.model.ViewContent
import com.zalletra.services.ConfigurationManager
import com.zalletra.services.Entity
import com.zalletra.util.TimeUtils

import pt.beware.RouteCore.AdditionalInfo
import pt.beware.RouteCore.ContentMultimedia
import pt.beware.RouteCore.Event
import pt.beware.RouteCore.NearByPoint
import pt.beware.RouteCore.Point
import pt.beware.RouteCore.RCLocation
import pt.beware.RouteCore.RatingPoints
import pt.beware.RouteCore.Requestable
import pt.beware.RouteCore.Route
import pt.beware.RouteCore.RoutePoint
import pt.beware.RouteCore.RouteType
import pt.beware.RouteCore.UI.BaseRouteCoreGoogleMapBridge
import pt.beware.common.Localization

/**
 * `original` is the wrapped domain object and `type` is the tag used in analytics labels. Because
 * T is declared `out`, a Content<Place> can be handed out as Content<Any>, which fromOriginal
 * relies on.
 */
abstract class Content<out T>(val original: T, val type: Type) {

    /**
     * Besides tagging analytics labels through fullAnalyticsLabel and getFullAnalyticsLabel, this
     * value selects the branch in each PointContent analytics method.
     */
    enum class Type {
        POINT, EVENT, NEARBY, ROUTE,
        VIEW_CONTENT, AD, ENTITY
    }

    abstract val id: Long
    abstract val name: String
    abstract val nameEn: String
    abstract val description: String
    abstract val icon: String?
    abstract val pointSubtitle: Task<String>
    /**
     * These open members default to null, meaning the content has none of that data. Subclasses
     * override only what their original provides.
     */
    open val additionalInfos: List<AdditionalInfo>? = null
    open val location: RCLocation? = null
    open val routePoints: List<RoutePoint>? = null
    /**
     * This is the synchronous image list. getImageUrls is the asynchronous one, and its default
     * ignores this list.
     */
    open val imageUrlsSync: List<String> = emptyList()
    open val url: String? = null
    open val audio: String? get() = null
    /**
     * Null means no gallery ratio is set. Only AdContent sets one, to 0.5.
     */
    open val galleryRatio: Double? get() = null

    /**
     * This default works only when the original implements ContentMultimedia. Any other original
     * throws here, so a subclass wrapping another type must override it, as ViewContentContent and
     * AdContent do. The task waits for multimediaTask and maps its result to the gallery URLs.
     */
    open fun getImageUrls(): Task<List<String>> {
        val original = original as? ContentMultimedia ?: throw IllegalStateException("Implement getImageUrls().")
        return original.multimediaTask.onSuccess<List<String>> { it.result.galleryUrls }
    }

    /**
     * By default the task completes with null rather than an empty list, so callers must treat
     * null as "no extra subtitles".
     */
    open fun additionalSubtitles(): Task<List<Pair<String?, String>>> = Task.forResult<List<Pair<String?, String>>>(null)

    /**
     * This is false whenever the original does not implement Requestable.
     */
    val isRequestable: Boolean get() = (original as? Requestable)?.isRequestable ?: false

    /** @see Requestable.getRequestContentId */
    val asRequestable: Requestable? get() = original as? Requestable

    /**
     * By default this throws. It is overridden only by PointContent, AdContent and EntityContent,
     * so directions must not be offered for other content types without adding an override.
     */
    open fun analyticsDirectionsApp(app: StatisticConstants.AppForDirections) {
        throw IllegalStateException("${this.javaClass.simpleName} does not expect analyticsDirectionsApp to be called!")
    }

    /**
     * For example, type VIEW_CONTENT, id 42 and nameEn "Museum" give "VIEW_CONTENT:42:Museum".
     */
    val fullAnalyticsLabel get() = "$type:$id:$nameEn"
    open fun onTextLinkClicked(uri: Uri) {}
    open fun statisticSelect() {}
    abstract fun screenAnalytics()
    open fun analyticsOpenUrl() {}

    open fun canPlayAudio() = false
    open fun getAdapter(context: Context): ListAdapter? = null
    open fun getFooterButtons(context: Context): List<View>? = null
    open fun getMapOptions(context: Context): BaseRouteCoreGoogleMapBridge.RCMapOptions? = null
    open fun isFavoritable() = false
    open fun isFavorite() = false
    open fun setFavorite(isFavorite: Boolean) {}

    override fun toString(): String = super.toString() + "[id=$id,name=$name]"

    open class PointContent<out T : Point> @JvmOverloads constructor(original: T, type: Type = Content.getContentType(original)) : Content<T>(original, type) {

        override val id: Long get() = original.anyId.toLong()
        override val name: String get() = original.name
        override val nameEn: String get() = original.nameEn
        override val description: String get() = original.description
        override val imageUrlsSync get() = original.multimedia.galleryUrls
        override val icon get() = original.subTypeMultimedia

        /**
         * Events always get a cancelled task. Other points get their distance from the device's
         * last known location, or a cancelled task when the point has no location. A cancelled
         * task therefore means "show no subtitle".
         */
        override val pointSubtitle: Task<String>
            get() = when (type) {
                Type.EVENT -> Task.cancelled()
                else -> {
                    // This reads the overridden `location`, so a point at (0, 0) is treated as
                    // having no location and yields a cancelled task.
                    location?.let { poiLocation ->
                        LocationManager.manager
                                .lastLocationTask
                                .onSuccess { task -> CFLocationManager.formatDistance(task.result, poiLocation) }
                    } ?: Task.cancelled()
                }
            }

        /**
         * Each selection logs two events: one under the content category and one under
         * PLACES_CATEGORY keyed by subtype. For nearby points, the subtype has its prefix removed
         * before it is logged.
         */
        override fun statisticSelect() {
            when (type) {
                Type.POINT -> {
                    Analytics.event("PLACES", "SELECT", StatisticConstants.Places.getLabel(original))
                    Analytics.event("PLACES_CATEGORY", original.subTypeNameEN, StatisticConstants.Places.getLabel(original))
                }
                Type.EVENT -> {
                    // The cast relies on `type` matching the original. If a constructor call
                    // passes EVENT for a non-Event point, a ClassCastException is thrown here.
                    val event = original as Event
                    Analytics.event("EVENTS", "SELECT", "${event.id}:${event.nameEn}")
                    Analytics.event("PLACES_CATEGORY", event.subTypeNameEN, "${event.id}:${event.nameEn}")
                }
                Type.NEARBY -> {
                    val nearby = original as NearByPoint
                    Analytics.event("NEARBY", "SELECT", "${nearby.id}:${nearby.nameEn}")
                    Analytics.event("PLACES_CATEGORY", nearby.subType.removePrefix("wdaa_"), "${nearby.id}:${nearby.nameEn}")
                }
                else -> throw RuntimeException("Invalid type")
            }
        }

        /**
         * Only POINT, EVENT and NEARBY have screen names. Any other type throws.
         */
        override fun screenAnalytics() {
            when (type) {
                Type.POINT -> Analytics.screen("PLACE_DETAIL_SCREEN")
                Type.EVENT -> Analytics.screen("EVENT_DETAIL_SCREEN")
                Type.NEARBY -> Analytics.screen("NEARBY_SCREEN")
                else -> throw RuntimeException("Invalid type")
            }
        }

        /**
         * The `when` over AppForDirections is used as an expression, so adding a new app constant
         * will not compile until it has a branch here. The label uses `name` rather than `nameEn`,
         * for example "GMAPS:17:Some Place".
         */
        override fun analyticsDirectionsApp(app: StatisticConstants.AppForDirections) {
            val action = when (app) {
                StatisticConstants.AppForDirections.GMAPS -> "DIRECTIONS_GOOGLE"
                StatisticConstants.AppForDirections.UBER -> "UBER_REQUEST"
                StatisticConstants.AppForDirections.CITYMAPPER -> "DIRECTIONS_CITYMAPPER"
                StatisticConstants.AppForDirections.CABIFY -> "REQUEST_CABIFY"
                StatisticConstants.AppForDirections.GP_CABIFY -> "REQUEST_GP_CABIFY"
            }
            when (type) {
                Type.POINT -> Analytics.event("PLACES", action, "$app:${original.id}:${original.name}")
                Type.EVENT -> {
                    val event = original as Event
                    Analytics.event("EVENTS", action, "$app:${event.id}:${event.name}")
                }
                Type.NEARBY -> {
                    val nearby = original as NearByPoint
                    Analytics.event("NEARBY", action, "$app:${nearby.id}:${nearby.name}")
                }
                else -> throw RuntimeException("Invalid type")
            }
        }

        /**
         * The label format matches statisticSelect, so link-open and select events for the same
         * item share a label.
         */
        override fun analyticsOpenUrl() {
            when (type) {
                Type.POINT -> Analytics.event("PLACES", "OPEN_LINK", StatisticConstants.Places.getLabel(original))
                Type.EVENT -> {
                    val event = original as Event
                    Analytics.event("EVENTS", "OPEN_LINK", "${event.id}:${event.nameEn}")
                }
                Type.NEARBY -> {
                    val nearby = original as NearByPoint
                    Analytics.event("NEARBY", "OPEN_LINK", "${nearby.id}:${nearby.nameEn}")
                }
                else -> throw RuntimeException("Invalid type")
            }
        }

        /**
         * Only `tel` links get their own action. Every other scheme, including `mailto`, is logged
         * as OPEN_DESCRIPTION_LINK, unlike RouteContent and ViewContentContent.
         */
        override fun onTextLinkClicked(uri: Uri) {
            if (uri.scheme == "tel") {
                when (type) {
                    Type.POINT -> Analytics.event("PLACES", "OPEN_DESCRIPTION_TEL", StatisticConstants.Places.getLabel(original))
                    Type.EVENT -> {
                        val event = original as Event
                        Analytics.event("EVENTS", "OPEN_DESCRIPTION_TEL", "${event.id}:${event.nameEn}")
                    }
                    Type.NEARBY -> {
                        val nearby = original as NearByPoint
                        Analytics.event("NEARBY", "OPEN_DESCRIPTION_TEL", "${nearby.id}:${nearby.nameEn}")
                    }
                    else -> throw RuntimeException("Invalid type")
                }
            } else {
                when (type) {
                    Type.POINT -> Analytics.event("PLACES", "OPEN_DESCRIPTION_LINK", StatisticConstants.Places.getLabel(original))
                    Type.EVENT -> {
                        val event = original as Event
                        Analytics.event("EVENTS", "OPEN_DESCRIPTION_LINK", "${event.id}:${event.nameEn}")
                    }
                    Type.NEARBY -> {
                        val nearby = original as NearByPoint
                        Analytics.event("NEARBY", "OPEN_DESCRIPTION_LINK", "${nearby.id}:${nearby.nameEn}")
                    }
                    else -> throw RuntimeException("Invalid type")
                }
            }
        }

        override val additionalInfos get() = original.additionalInfo
        // A location at (0, 0) means the point has no location
        override val location get() = original.location.takeIf { it.latitude != 0.0 || it.longitude != 0.0 }
        /**
         * This returns null when there is no usable location. Otherwise the original must also be
         * a BaseRouteCoreGoogleMapBridge.MapItem, or the cast throws.
         */
        override fun getMapOptions(context: Context) = location?.let {
            BaseRouteCoreGoogleMapBridge.RCMapOptions().displayPoint(original as BaseRouteCoreGoogleMapBridge.MapItem)
        }

        /**
         * Only events produce a subtitle. With no start there is none. With no end, or an end
         * equal to the start, one formatted date-time is shown. Otherwise a date range is shown.
         * The single pair has a null first element.
         */
        override fun additionalSubtitles(): Task<List<Pair<String?, String>>> {
            if (type == Type.EVENT) {
                val event = original as Event
                val start = event.startDate
                val end = event.endDate

                val subtitle = when {
                    start == null -> null
                    // `start == end` compares by equals, not identity, so two distinct but equal
                    // date objects still give the single-date form.
                    end == null || start == end -> TimeUtils.getFormattedDateTime(start.timeInMillis, false)
                    else -> TimeUtils.getFormattedDateToDate(start, end)
                }
                return if (subtitle == null) Task.forResult<List<Pair<String?, String>>>(null)
                else Task.forResult<List<Pair<String?, String>>>(listOf(null to subtitle))
            } else {
                return Task.forResult<List<Pair<String?, String>>>(null)
            }
        }

        /**
         * Only plain POINT content can be favorited. PlaceContent and RoutePointContent turn this
         * off even though their type is also taken from getContentType.
         */
        override fun isFavoritable() = type == Type.POINT

        override fun isFavorite() = FavoritesManager.isFavorite(original)
        override fun setFavorite(isFavorite: Boolean) = FavoritesManager.setFavorite(original, isFavorite)

        private fun convertRatingsToPairs(result: ArrayList<RatingPoints>): List<Pair<String, String>> {
            val configuration = ConfigurationManager.getConfiguration()!!
            return result.mapNotNull {
                val ratingType = configuration.getRatingType(it.ratingTypeId)
                if (ratingType != null) {
                    ratingType.iconImagePath.to(it.rating.toString())
                } else null
            }
        }

        override val url: String? get() = original.link
        /**
         * This is true only when the multimedia has a first URL in its "audios" group.
         */
        override fun canPlayAudio() = audio != null
        override val audio: String? get() = original.multimedia.getFirstUrl("audios")
        /**
         * A missing additionalInfos list becomes an empty adapter instead of null.
         */
        override fun getAdapter(context: Context): ListAdapter = AdditionalInfoAdapter(context, additionalInfos ?: emptyList())

        override fun toString(): String = super.toString() + "[$original]"
    }

    /**
     * The type comes from getContentType on the Place. Favoriting is always off for this subclass.
     */
    class PlaceContent(original: Place) : PointContent<Place>(original) {
        override fun isFavoritable() = false
    }

    /**
     * These wrap route stops. Favoriting is always off here as well.
     */
    class RoutePointContent<T : Point>(original: T) : PointContent<T>(original) {
        override fun isFavoritable() = false
    }


    /**
     * The type is fixed to ROUTE. Route points, icon and subtitle all come from the wrapped Route.
     */
    class RouteContent(original: Route) : Content<Route>(original, Type.ROUTE) {
        override val id: Long get() = original.id.toLong()
        override val name: String get() = original.name
        override val nameEn: String get() = original.nameEn
        override val description: String get() = original.description
        override val icon: String?
            get() {
                // A category icon that is null or blank after trimming falls back to the first
                // stop's subtype multimedia.
                return original.contentCategoryIcon?.trim()?.takeIf { it.isNotEmpty() } ?: original.firstStop.subTypeMultimedia
            }
        override val imageUrlsSync get() = original.multimedia.galleryUrls
        override val pointSubtitle: Task<String>
            get() {
                // This reads the lazy routePoints, so it may trigger their computation. For
                // example, 5 points give "5 " followed by the localized label.
                return Task.forResult("${routePoints.size} ${Localization.tf("Label_wdaa_contents_numberplaces")}")
            }

        override fun statisticSelect() {}
        override fun screenAnalytics() = Analytics.screen("COLLECTIONS_DETAIL_SCREEN")

        /**
         * Unlike PointContent, `mailto` links get their own OPEN_DESCRIPTION_EMAIL action.
         */
        override fun onTextLinkClicked(uri: Uri) {

            val action = when (uri.scheme) {
                "tel" -> "OPEN_DESCRIPTION_TEL"
                "mailto" -> "OPEN_DESCRIPTION_EMAIL"
                else -> "OPEN_DESCRIPTION_LINK"
            }
            Analytics.event("COLLECTIONS", action, StatisticConstants.Collections.getLabel(original))
        }

        /**
         * The list is computed on first access and then reused for the life of this object, so
         * later changes to the route are not reflected.
         */
        override val routePoints: List<RoutePoint> by lazy { routePointsOf(original) }

        /**
         * Tapping a map item wraps it with fromOriginal and opens ContentDetailActivity.
         * fromOriginal throws if the tapped item is not one of its supported types.
         */
        override fun getMapOptions(context: Context): BaseRouteCoreGoogleMapBridge.RCMapOptions {
            val listener = object : BaseRouteCoreGoogleMapBridge.OnPointClick() {
                override fun mapItemClicked(routePoint: BaseRouteCoreGoogleMapBridge.MapItem) {
                    PlaceIntentBuilder(context, ContentDetailActivity::class.java).content(fromOriginal(routePoint)).start()
                }
            }
            return BaseRouteCoreGoogleMapBridge.RCMapOptions()
                    .displayRoute(original)
                    .clickListener(listener)
        }

        /**
         * The adapter is chosen by route type: sequential and expanded routes get their own
         * adapters, and every other type gets CollectionPlacesAdapter. updateObjectLocations runs
         * on the adapter before it is returned.
         */
        override fun getAdapter(context: Context): BasePoiAdapter<RoutePoint, *> = when {
            original.type == RouteType.sequential -> SequentialCollectionPlacesAdapter(context, routePoints)
            original.type == RouteType.expanded -> CollectionPlacesWithTextAdapter(context, routePoints)
            else -> CollectionPlacesAdapter(context, routePoints)
        }.apply {
            updateObjectLocations()
        }

        override fun toString(): String = super.toString() + "[$original]"
    }

    /**
     * The name, description and url are read once, at construction. The id, nameEn and images are
     * read again on every access. A null name or description becomes an empty string, but a null
     * url stays null.
     */
    class ViewContentContent(viewContent: ViewContent) : Content<ViewContent>(viewContent, Type.VIEW_CONTENT) {
        override val name: String
        override val description: String
        override val icon: Nothing? = null
        override val url: String?

        init {
            name = original.name ?: ""
            description = original.getDescription() ?: ""
            url = original.url
        }
        override val id get() = original.id.toLong()
        override val nameEn get() = original.getNameEn() ?: ""
        override val imageUrlsSync get() = original.images ?: emptyList<String>()
        /**
         * This returns a completed task holding the synchronous list, so it never waits on loading
         * and never hits the base-class exception.
         */
        override fun getImageUrls() = Task.forResult(imageUrlsSync)
        /**
         * Completes with null instead of being cancelled, unlike PointContent, so callers must
         * handle both ways of saying "no subtitle".
         */
        override val pointSubtitle get() = Task.forResult<String>(null)

        override fun statisticSelect() = Analytics.event("CONTENT", "SELECT", fullAnalyticsLabel)
        /**
         * The full label is part of the screen name, so each item gets its own screen, for example
         * "CONTENT_DETAIL_VIEW_CONTENT:42:Museum".
         */
        override fun screenAnalytics() = Analytics.screen("CONTENT_DETAIL_$fullAnalyticsLabel")

        override fun onTextLinkClicked(uri: Uri) {
            val action = when (uri.scheme) {
                "tel" -> "OPEN_DESCRIPTION_TEL"
                "mailto" -> "OPEN_DESCRIPTION_EMAIL"
                else -> "OPEN_DESCRIPTION_LINK"
            }
            Analytics.event("CONTENT", action, fullAnalyticsLabel)
        }
    }

    /**
     * fromOriginal never builds this class, so callers construct it directly. `screen` is a
     * mutable internal var that every analytics call reads, so updating it changes which screen
     * later events are attributed to.
     */
    class AdContent(viewContent: Ad, internal var screen: AdScreen) : Content<Ad>(viewContent, Type.AD) {

        companion object {
            private val TAG = "Content\$AdContent"
        }

        override val id: Long get() = original.id
        override val name: String get() = original.title
        override val nameEn get() = original.short ?: original.title
        override val description: String get() = original.description ?: ""
        override val icon: String? get() = null
        /**
         * The standard photo always comes first, followed by the gallery images in order.
         */
        override val imageUrlsSync get() = listOf(original.photo_standard) + original.gallery
        override fun getImageUrls() = Task.forResult<List<String>>(imageUrlsSync)
        override val pointSubtitle get() = Task.forResult<String>(null)
        override fun screenAnalytics() = Analytics.screen("AD_DETAIL_SCREEN_${original.analyticsLabel}")

        /**
         * This is a fixed value, unlike the default null.
         */
        override val galleryRatio = 0.5
        override val url: String? get() = original.url

        override fun analyticsDirectionsApp(app: StatisticConstants.AppForDirections) {
            GuestHelper.analytics().directionsToAd(original, screen, app)
        }

        override fun onTextLinkClicked(uri: Uri) {
            if (uri.scheme == "tel") {
                GuestHelper.analytics().adClickedDescriptionTel(original, screen)
            } else {
                GuestHelper.analytics().adClickedDescriptionLink(original, screen)
            }
        }

        override fun analyticsOpenUrl() {
            GuestHelper.analytics().adClickedLink(original, screen)
        }

        /**
         * This returns null when the ad has no map items. Otherwise, tapping an item opens a
         * dialog listing the navigation options for that item.
         */
        override fun getMapOptions(context: Context): BaseRouteCoreGoogleMapBridge.RCMapOptions? =
                original.mapItems().takeIf { it.isNotEmpty() }?.let { mapItems ->

                    val mapOptions = BaseRouteCoreGoogleMapBridge.RCMapOptions()
                    mapOptions
                            .displayPoints(mapItems)
                            .clickListener(object : BaseRouteCoreGoogleMapBridge.OnPointClick() {
                                override fun mapItemClicked(routePoint: BaseRouteCoreGoogleMapBridge.MapItem) {
                                    // A tapped item must have both latitude and longitude. A
                                    // missing one throws NullPointerException.
                                    val location = CFLocation(routePoint.itemLatitude!!, routePoint.itemLongitude!!)
                                    val dialogView = LinearLayout(context)
                                    dialogView.orientation = LinearLayout.VERTICAL
                                    // Passing this@AdContent, rather than the anonymous listener,
                                    // lets the navigation views report directions through this
                                    // ad's analyticsDirectionsApp.
                                    for (button in ContentDetailActivity.getNavigationViews(context, location, routePoint.name, this@AdContent)) {
                                        dialogView.addView(button)
                                    }

                                    AlertDialog.Builder(context).setView(dialogView).show()
                                }
                            })
                    mapOptions
                }

        /**
         * The site button comes first when the url is non-blank. The app button follows when the
         * package name is non-blank and installed. With neither, an empty list is returned, never
         * null.
         */
        override fun getFooterButtons(context: Context): List<View> {
            val buttons = mutableListOf<View>()
            original.url?.trim()?.takeIf { it.isNotEmpty() }?.let { url ->
                buttons += ContentDetailFragment.createSiteButton(context, url, this)
            }
            original.app?.trim()?.takeIf { it.isNotEmpty() }?.let { app ->
                getOpenAppFooter(context, app)?.let { buttons += it }
            }
            return buttons
        }

        /**
         * This returns null when the package is not installed, so that ad gets no app button. One
         * package name is special-cased to start a ride through GuestHelper instead of using its
         * launch intent.
         */
        private fun getOpenAppFooter(context: Context, app: String): TextView? {
            return try {
                val pm = context.packageManager
                val info = pm.getApplicationInfo(app, 0)
                val appIcon = Image.drawable(info.loadIcon(pm))
                val openApp = "${Localization.tf("Label_wdaa_open")} ${info.loadLabel(pm)}"
                val listener = View.OnClickListener {
                    GuestHelper.analytics().adClickedApp(original, screen)
                    if (app == "com.cabify.rider") {
                        GuestHelper.get().startCabifyRide(context)
                    } else {
                        // When the package has no launch intent, the click only logs the analytics
                        // event.
                        pm.getLaunchIntentForPackage(app)?.let { context.startActivity(it) }
                    }
                }

                ContentDetailFragment.createFooterButton(context, appIcon, openApp, listener)
            } catch (e: PackageManager.NameNotFoundException) {
                Log.w(TAG, "App '$app' is not installed.")
                null
            }
        }
    }

    /**
     * This wraps whatever Entity.getEntity() returns, and construction throws if that is null. The
     * name, description and nameEn are empty strings.
     */
    class EntityContent : Content<Entity>(Entity.getEntity()!!, Type.ENTITY) {
        override val id: Long get() = original.id.toLong()
        override val icon: String? = null
        override val description: String = ""
        override val name: String = ""
        override val nameEn: String = ""
        /**
         * Unlike the other subclasses, this task is created once at construction rather than on
         * each read.
         */
        override val pointSubtitle = Task.forResult<String>(null)
        override fun statisticSelect() {}
        override fun screenAnalytics() {}
        override fun analyticsDirectionsApp(app: StatisticConstants.AppForDirections) {
            StatisticConstants.Accommodation.directions(original, app)
        }
    }

    companion object {

        /**
         * This wraps the nullable tryFromOriginal and throws for any type that has no subclass.
         */
        @JvmStatic
        fun <T : Any> fromOriginal(original: T): Content<Any> {
            return tryFromOriginal(original) ?: throw IllegalStateException("Type '${original.javaClass.simpleName}' invalid or not implemented.")
        }

        /**
         * The branch order matters: Place is checked before RoutePoint and Point, and RoutePoint
         * before Point, so the most specific wrapper wins. RoutePoint and Event are cast to Point,
         * and an Event gets type EVENT through the default constructor argument. Ads, entities and
         * any non-Point type yield null.
         */
        @JvmStatic
        private fun <T> tryFromOriginal(original: T): Content<Any>? = when (original) {
            is Place -> PlaceContent(original)
            is RoutePoint -> RoutePointContent(original as Point)
            is Route -> RouteContent(original)
            is Event -> PointContent(original as Point)
            is Point -> PointContent<Point>(original)
            is ViewContent -> ViewContentContent(original)
            else -> null
        }


        /**
         * Event and both NearByPoint classes are checked before Point, so a subtype is not tagged
         * POINT. Any unlisted type throws IllegalStateException.
         */
        @JvmStatic
        fun <T : Any> getContentType(item: T): Content.Type = when (item) {
            is Event -> Content.Type.EVENT
            is NearByPoint, is com.zalletra.services.NearByPoint -> Content.Type.NEARBY
            is Point -> Content.Type.POINT
            is Route -> Content.Type.ROUTE
            is ViewContent -> Content.Type.VIEW_CONTENT
            is Entity -> Content.Type.ENTITY
            is Ad -> Content.Type.AD
            else -> throw IllegalStateException("Requestable ${item.javaClass.simpleName} not implemented.")
        }

        /** @see Requestable.getRequestContentId */
        @JvmStatic
        fun <T> getFullAnalyticsLabel(item: T): String where T : Requestable, T : pt.beware.RouteCore.Content {
            // This uses the same "TYPE:id:name" shape as fullAnalyticsLabel, but takes the id from
            // requestContentId and uses `name` rather than `nameEn`.
            val contentType = getContentType(item)
            return "$contentType:${item.requestContentId}:${item.name}"
        }
    }


}
