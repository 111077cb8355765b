package com.zalletra.services

import android.location.Location

import bolts.Task

import com.renleren.common.utils.JSONDeserializable
import com.renleren.common.utils.Log
import com.google.gson.annotations.SerializedName
import com.zalletra.BuildConfig
import com.zalletra.common.Registry
import com.zalletra.concierge.pojos.Time
import com.zalletra.screens.model.Place
import com.zalletra.screens.model.ViewContent

import io.reactivex.Single
import io.reactivex.SingleOnSubscribe

import kotlin.reflect.KClass

import pt.beware.RouteCore.Event
import pt.beware.RouteCore.NearByPoint
import pt.beware.RouteCore.Route
import pt.beware.RouteCore.Sync.MySightApi2
import pt.beware.common.BewareApi

/**
 * Only the companion's static calls are used; the private constructor blocks instances.
 */
class API private constructor() {

    /**
     * Maps the lowercase "applicationid" key; -1 stays when the key is absent.
     */
    class ServerResponse(@SerializedName("applicationid") val applicationId: Int = -1) {
        override fun toString(): String = "ServerResponse{applicationid=$applicationId}"
    }

    /**
     * Each element gets its own afterDeserialization pass; a missing "contents" list stays null
     * here and becomes an empty list in getViewContents.
     */
    class InternalViewContentsJSON : JSONDeserializable {
        internal var contents: ArrayList<ViewContent>? = null

        override fun afterDeserialization() {
            contents?.forEach { it.afterDeserialization() }
        }
    }

    /**
     * Same pattern as InternalViewContentsJSON, for Place elements.
     */
    class InternalPlaceContentsJSON : JSONDeserializable {
        internal var contents: ArrayList<Place>? = null

        override fun afterDeserialization() {
            contents?.forEach { it.afterDeserialization() }
        }
    }

    /**
     * Same pattern as InternalViewContentsJSON, for Route elements.
     */
    class InternalRouteContentsJSON : JSONDeserializable {
        internal var contents: ArrayList<Route>? = null

        override fun afterDeserialization() {
            contents?.forEach { it.afterDeserialization() }
        }
    }

    companion object {

        private val TAG = "API"

        @JvmStatic
        fun getEntity(): Task<Entity.EntityData> {
            Log.d(TAG, "Overriding app id")

            val mobileAppId = Registry.getMobileAppId()
            // -1 means no app id, so the request goes without one
            val appId = if (mobileAppId != null && mobileAppId == -1) null else mobileAppId

            return MySightApi2.Get().get4("entities=true", appId, Entity.EntityData::class.java)
        }

        @JvmStatic fun getEntity(appId: Int): Task<Entity.EntityData> =
                MySightApi2.Get().get4("entities=true", appId, Entity.EntityData::class.java)

        /**
         * Same query as getEntity, but through get, with no app id passed.
         */
        @JvmStatic
        val entitySilent: Task<Entity.EntityData>
            get() = MySightApi2.Get().get("entities=true", Entity.EntityData::class.java)

        @JvmStatic
        fun loadEntity(): Task<Entity.EntityData> = MySightApi2.Get().load("entities.json", Entity.EntityData::class.java)

        private fun getNearbyPoints(): Task<NearByPoint.NearPointsData> {
            return MySightApi2.Get().get("points=true", NearByPoint.NearPointsData::class.java)
        }

        @JvmStatic
        fun getNearbyPointsV2(): Task<NearByPoint.NearPointsData> {
            return getNearbyPoints()
        }

        @JvmStatic
        fun getEvents(): Task<Event.EventsData> = MySightApi2.Get().get("events=true", Event.EventsData::class.java)


        /**
         * Same request as configurationSilent.
         */
        @JvmStatic
        val configuration: Task<ConfigurationData>
            get() = MySightApi2.Get().get("appbaseconfig=true", ConfigurationData::class.java)

        @JvmStatic fun loadConfiguration(): Task<ConfigurationData> = MySightApi2.Get().load("appbaseconfig.json", ConfigurationData::class.java)

        @JvmStatic
        val configurationSilent: Task<ConfigurationData>
            get() = MySightApi2.Get().get("appbaseconfig=true", ConfigurationData::class.java)

        fun sendCoordinates(location: Location): Task<Void> {
            // Only positive ids are sent, so null, zero and negative ids all become null.
            var appId: Int? = Registry.getOriginalAppId()
            appId = if (appId != null && appId > 0) appId else null

            // Parameters are ';'-separated. A null appId is concatenated as text, giving
            // ";groupAppId=null".
            val pParams = "appusagegeolocation=true" +
                    ";reflat=" + location.latitude +
                    ";reflong=" + location.longitude +
                    ";deviceid=" + Registry.getDeviceId() +
                    ";groupAppId=" + appId

            return MySightApi2.Get().post(pParams, "", Void::class.java)
        }


        @JvmStatic fun getPin(pin: CharSequence): Task<ServerResponse> {

            // Empty pins and pins with any non-digit throw IllegalArgumentException before any
            // request. "0042" passes and "42a" fails.
            require(pin.isNotEmpty() && pin.firstOrNull { !Character.isDigit(it) } == null) { "Pin is not numeric!" }

            return MySightApi2.Get().get4("pinvalidation=true;pin=" + pin, 12, ServerResponse::class.java, false)!!
        }


        private fun <T: JSONDeserializable> getScreenContents(contentsURL: String, language: String, clazz: KClass<T>): Single<T> {
            // Only the first "language=null" is replaced. With "pt", "?language=null" becomes
            // "?language=pt". A URL without that text is used unchanged.
            val url = contentsURL.replaceFirst("language=null".toRegex(), "language=" + language)
            // contentsURL is treated as a path and appended to the base URL for this build.
            val baseUrl = if (BuildConfig.PROD) BewareApi.URL_PRODUCTION else BewareApi.URL_STAGING
            // The request starts on each subscription, not at call time, so two subscribers send
            // two requests.
            return Single.create(SingleOnSubscribe<T> { emitter ->
                MySightApi2.Get().get3(baseUrl + url, clazz.java).continueWith(ScreenContentsContinuation(emitter))
            })
        }

        /**
         * Load ViewContents from an URL.
         *
         * @param contentsURL URL of the contents
         * @param language    language that replaces `language=null` in the URL
         * @return Single with the list of ViewContent, empty if there is none.
         */
        fun getViewContents(contentsURL: String, language: String): Single<List<ViewContent>> =
                getScreenContents(contentsURL, language, InternalViewContentsJSON::class).map { it.contents ?: emptyList() }

        fun getPlaceContents(contentsURL: String, language: String): Single<List<Place>> =
            getScreenContents(contentsURL, language, InternalPlaceContentsJSON::class).map{ it.contents ?: emptyList() }

        fun getRouteContents(contentsURL: String, language: String): Single<List<Route>> =
                getScreenContents(contentsURL, language, InternalRouteContentsJSON::class).map{ it.contents ?: emptyList() }

        /**
         * Get any object from the given url
         *
         * @param url   of the object to get
         * @param clazz to be deserialized
         * @return Single with the object or the error
         */
        fun <T : Any> getURL(url: String, clazz: KClass<T>): Single<T> =
                Single.create(SingleOnSubscribe<T> { emitter ->
                    MySightApi2.Get().get3(url, clazz.java).continueWith(UrlContinuation(emitter))
                })

        /**
         * Gets the time zone data for the given coordinates from TimeZoneDB.
         *
         * @return Single with the Time or the error
         */
        fun getTime(lat: Double?, lon: Double?): Single<Time> = Single.create(SingleOnSubscribe<Time> { emitter ->
            MySightApi2.Get().get3(System.getProperty("timezonedb.url", "http://api.timezonedb.com") + "/?lat=" + lat + "&lng=" + lon + "&format=json&key=" + "TIMEZONEDB_API_KEY", Time::class.java).continueWith {
                // A lat or lon of null goes into the query as "null". A cancelled task is not
                // faulted and has no result, so it ends in the NullPointerException branch.
                when {
                    it.isFaulted -> emitter.tryOnError(it.error)
                    else -> it.result?.let { result -> emitter.onSuccess(result) } ?: emitter.tryOnError(NullPointerException("Task result is null!"))
                }
            }
        })
    }
}
