/*
 * Turns a chosen piece of content into an Intent for `aClass`, and rebuilds that content from such
 * an Intent. Each setter records an id and a Type, and `Place`, `Ad` and `ViewContent` also record
 * a Parcelable. `build` writes these into extras, and `getContentFromIntent` reads the same keys
 * back. It then either looks the object up by id or casts the parcel, depending on the Type. The
 * last setter called decides the id and type that `build` writes.
 */
package com.zalletra.content

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import com.renleren.common.utils.Log
import com.zalletra.ads.Ad
import com.zalletra.ads.AdScreen
import com.zalletra.screens.model.Place
import com.zalletra.screens.model.ViewContent
import java.io.Serializable
import pt.beware.RouteCore.Event
import pt.beware.RouteCore.NearByPoint
import pt.beware.RouteCore.Point
import pt.beware.RouteCore.Route
import pt.beware.RouteCore.RouteCore
import pt.beware.RouteCore.RoutePoint
import pt.beware.RouteCore.UI.BaseRouteCoreGoogleMapBridge

/**
 * Creates an Intent to show a Place.
 */
class PlaceIntentBuilder(private val context: Context, private val aClass: Class<*>) {

    /**
     * Stays null until a setter runs, so an Intent built without one carries no type and is
     * rejected by getContentFromIntent.
     */
    private var type: Type? = null
    private var contentId: Int? = null
    private var parcelable: Parcelable? = null

    fun mapItem(mapItem: BaseRouteCoreGoogleMapBridge.MapItem): PlaceIntentBuilder {
        // Only Point map items are handled; any other MapItem throws.
        if (mapItem is Point) return point(mapItem)
        else throw RuntimeException("Type ${mapItem::class.java.simpleName} not yet implemented!")
    }

    fun point(point: Point): PlaceIntentBuilder = apply {
        contentId = point.id
        // The `return place(point)` branch exits point() directly, so a Place gets type PLACE and
        // is also sent as the parcel. NearByPoint and Event are tested before it.
        type = when (point) {
            is NearByPoint -> Type.NEARBY
            is Event -> Type.EVENT
            is Place -> return place(point)
            else -> Type.POINT
        }
    }

    fun place(place: Place): PlaceIntentBuilder = apply {
        contentId = place.id
        type = Type.PLACE
        parcelable = place
    }

    fun routePoint(point: Point): PlaceIntentBuilder = apply {
        contentId = point.id
        if (point is NearByPoint || point is Event) {
            throw RuntimeException("Don't use .routePoint for point type ${point::class.java.simpleName}")
        }
        type = Type.ROUTE_POINT
    }

    fun collection(collectionId: Int): PlaceIntentBuilder = apply {
        contentId = collectionId
        type = Type.ROUTE
    }

    fun collection(route: Route): PlaceIntentBuilder = apply {
        contentId = route.id
        type = Type.ROUTE
    }

    fun pointId(point: Int?): PlaceIntentBuilder = apply {
        contentId = point
        type = Type.POINT
    }

    fun eventId(point: Int?): PlaceIntentBuilder = apply {
        contentId = point
        type = Type.EVENT
    }

    fun ad(ad: Ad): PlaceIntentBuilder = apply {
        // Ads and view contents are rebuilt from the parcel, so the id 0 is never used for a
        // lookup; it only passes the non-null check in getContentFromIntent.
        contentId = 0
        parcelable = ad
        type = Type.AD
    }

    fun viewContent(viewContent: ViewContent): PlaceIntentBuilder = apply {
        contentId = 0
        parcelable = viewContent
        type = Type.VIEW_CONTENT
    }

    /**
     * RoutePoint is tested before Event, Place and Point, so a route point gets ROUTE_POINT rather
     * than one of those types.
     */
    fun content(content: Content<*>): PlaceIntentBuilder = content.original.let { o -> when (o) {
        is ViewContent -> viewContent(o)
        is Route -> collection(o)
        is RoutePoint -> routePoint(o as Point)
        is Event -> eventId(o.id)
        is Place -> place(o)
        is Point -> pointId(o.id)
        else -> throw IllegalStateException("${content::class.java.simpleName} not implemented or invalid")
    } }

    /**
     * Unlike content(), this checks Place first and sends other Points through point(), which
     * splits them into NEARBY, EVENT or POINT.
     */
    fun <T : Any> any(obj: T) = when (obj) {
        is Place -> place(obj)
        is RoutePoint -> routePoint(obj as Point)
        is Point -> point(obj)
        is Route -> collection(obj)
        is Event -> eventId(obj.id)
        is Ad -> ad(obj)
        is ViewContent -> viewContent(obj)
        is Content<*> -> content(obj)
        else -> throw IllegalStateException("${obj::class.java.simpleName} not implemented or invalid")
    }

    fun build(): Intent {
        val intent = Intent(context, aClass)
        // The id and type are stored as Serializable extras, which is how readContentId and
        // readContentType read them back.
        intent.putExtra(ID_KEY, contentId as Serializable?)
        intent.putExtra("content_type", type as Serializable?)
        parcelable?.let { intent.putExtra("parcel", it) }
        if (type == Type.NEARBY) {
            intent.putExtra("is_nearby", true)
        }
        Log.d(TAG, "Content Id: $contentId Content Type: $type")
        return intent
    }

    fun start() {
        context.startActivity(build())
    }

    companion object {
        internal const val ID_KEY = "content_id"
        private const val TAG = "PlaceIntentBuilder"

        @JvmStatic fun getContentFromIntent(intent: Intent): Content<*> {
            // Id-based types look the object up again, and the `!!` throws if the lookup returns
            // null. Parcel-based types need the "parcel" extra. AD also needs a "SCREEN_ID"
            // string, which build does not write.
            val create = { contentId: Int, type: PlaceIntentBuilder.Type, parcelable: Parcelable?, extras: Bundle ->
                when (type) {
                    // This lookup result is passed on without a `!!` check, unlike the other id
                    // lookups.
                    PlaceIntentBuilder.Type.NEARBY -> Content.PointContent(NearByPoint.getById(contentId))
                    PlaceIntentBuilder.Type.POINT -> Content.PointContent(RouteCore.getPointById(contentId)!!)
                    PlaceIntentBuilder.Type.EVENT -> {
                        val point = Event.getById(contentId)!!
                        Content.PointContent(point)
                    }
                    PlaceIntentBuilder.Type.ROUTE -> {
                        val route = RouteCore.getRouteById(contentId)!!
                        Content.RouteContent(route)
                    }
                    PlaceIntentBuilder.Type.ROUTE_POINT -> Content.RoutePointContent(RouteCore.getPointById(contentId)!!)
                    PlaceIntentBuilder.Type.VIEW_CONTENT -> Content.ViewContentContent((parcelable as ViewContent?)!!)
                    PlaceIntentBuilder.Type.PLACE -> Content.PlaceContent((parcelable as Place?)!!)
                    PlaceIntentBuilder.Type.AD -> {
                        val ad = (parcelable as Ad?)!!
                        val screen = AdScreen.from(extras.getString("SCREEN_ID")!!)
                        Content.AdContent(ad, screen)
                    }
                }
            }
            // `as? Int` turns a missing id, or one stored as another type such as Long, into null,
            // so the Intent is rejected below.
            val readContentId = { source: Intent -> source.getSerializableExtra(ID_KEY) as? Int }
            val readContentType = { source: Intent -> source.getSerializableExtra("content_type") as? PlaceIntentBuilder.Type }

            val contentId = readContentId(intent)
            val type = readContentType(intent)
            val parcelable = intent.getParcelableExtra<Parcelable>("parcel")

            // Rejects the Intent before any lookup runs, so a missing id or type never reaches
            // create.
            if (contentId == null || type == null) throw MissingDataException()

            return create(contentId, type, parcelable, intent.extras)
        }
    }

    enum class Type {
        POINT, EVENT, NEARBY, ROUTE, ROUTE_POINT, VIEW_CONTENT, PLACE, AD
    }


    /**
     * Thrown only when the id or type extra is absent or has the wrong type.
     */
    class MissingDataException : Exception()
}
