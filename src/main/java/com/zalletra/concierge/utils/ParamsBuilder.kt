/*
 * Builds semicolon-separated parameter strings for requests to MySightApi2, and its companion
 * helpers send messaging requests with them. Each builder starts from a fixed prefix, and init
 * adds device, language and hospitality parameters before any chained call. Each add call writes
 * into one map and returns the same builder. build joins the prefix and every entry as key=value.
 * Some adders URL-encode their values and others pass them as given. Most id adders send a
 * negative or missing id as the text null.
 */
package com.zalletra.concierge.utils

import android.location.Location
import bolts.Task
import com.zalletra.common.Registry
import com.zalletra.concierge.pojos.Message
import com.zalletra.concierge.pojos.MessageData
import com.zalletra.services.Entity
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import pt.beware.RouteCore.Sync.MySightApi2
import pt.beware.common.Localization

/**A class to generate the final url with params to be set to Mysight api
 * @param params : String The base params to be send such as the methods
 */
class ParamsBuilder private constructor(private var params: String) {

    /**
     * Uses the US locale so the digits do not depend on the device locale.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    /**
     * mutableMapOf keeps insertion order, so build emits keys in the order they were first added.
     * Re-adding a key replaces its value but keeps its original position.
     */
    private val paramMap: MutableMap<String, String> = mutableMapOf()

    constructor() : this("")

    /**
     * Must stay below the paramMap declaration, because property initializers and init blocks run
     * in source order and the map must exist before these calls.
     */
    init {
        addParamInternal("deviceidentifier", Registry.deviceId)
        addParamInternal("language", Localization.getLanguageCode())
        // An entity id of -1 and a missing entity both give hospitalityid=null.
        addParamInternal(HOSPITALITY_ID,
                Entity.getEntity()?.id?.takeIf { it >= 0 }?.toString())
    }

    // A missing value is sent as the literal text "null"
    fun addParamInternal(param: String, value: String?): ParamsBuilder {
        paramMap[param] = value ?: "null"
        return this
    }

    /**
     * Only the check-in and check-out adders call this, and they pass it non-null dates.
     */
    fun addParamInternal(param: String, value: Date?): ParamsBuilder = addParamInternal(param, dateFormat.format(value))

    fun addParam(param: String, value: String?): ParamsBuilder = addParamInternal(param, value)

    /**
     * For example, 5 gives param=5, while -1 or null gives param=null.
     */
    fun addParam(param: String, value: Int?): ParamsBuilder = addParamInternal(param, value?.takeIf { it >= 0 }?.toString())

    fun addParam(param: String, value: Boolean): ParamsBuilder = addParamInternal(param, if (value) "true" else "false" )

    fun addTripProfileId(): ParamsBuilder = addParamInternal(TRIPPROFILE_ID,
            Registry.tripProfileId?.takeIf { it >= 0 }?.toString())

    /**
     * Unlike hospitalityid, a missing entity falls back to 0 and gives accommodationId=0. A
     * negative id still gives null.
     */
    fun addAccommodationId(): ParamsBuilder = addParamInternal(ACCOMMODATION_ID,
            (Entity.getEntity()?.id ?: 0).takeIf { it >= 0 }?.toString())
    fun addLocationId(): ParamsBuilder = addParamInternal(LOCATION_ID,
            Registry.locationId?.takeIf { it >= 0 }?.toString())

    /**
     * A missing concierge id gives messaginguserid=0 here, whereas addUserId sends userId=null for
     * the same case.
     */
    fun addMessagingUserId(): ParamsBuilder = addParamInternal(MESSAGING_USER_ID,
            (Registry.conciergeId ?: 0).takeIf { it >= 0 }?.toString())

    fun addUserId(): ParamsBuilder = addParamInternal(USER_ID,
            Registry.conciergeId?.takeIf { it >= 0 }?.toString())

    /**
     * UTF-8 URL encoding escapes ";" and "=", so the value cannot break the separators that build
     * uses.
     */
    fun addUsername(): ParamsBuilder = addParamInternal(USERNAME,
            Registry.conciergeUserName?.let { URLEncoder.encode(it, "UTF-8") })

    fun addUserCode(): ParamsBuilder = addParamInternal(USERCODE,
            URLEncoder.encode(Registry.conciergeUserCodeOrNew, "UTF-8"))

    /**
     * A null date leaves the key out entirely instead of sending null.
     */
    fun addCheckOutDate(date: Date?): ParamsBuilder = date?.let { addParamInternal(CHECK_OUT_DATE,it) } ?: this
    fun addCheckInDate(date: Date?): ParamsBuilder = date?.let { addParamInternal(CHECK_IN_DATE, it) } ?: this

    fun addEmail(email: String? = Registry.email): ParamsBuilder = email?.let { addParamInternal(EMAIL, URLEncoder.encode(it, "UTF-8")) } ?: this

    fun addPhoneNumber(phone : String? = ConciergeUtils.getUserPhoneNumber()): ParamsBuilder = phone?.let { addParamInternal(TELEPHONE, URLEncoder.encode(it, "UTF-8")) } ?: this

    /**
     * A country id of zero or less is omitted rather than sent.
     */
    fun addCountryId(country: Int?) : ParamsBuilder = country?.takeIf { it > 0 }?.let { addParamInternal(COUNTRY_ID, it.toString()) } ?: this

    /**
     * A blank message adds nothing.
     */
    fun addMessage(message: String): ParamsBuilder = if(message.isBlank()) this else addParamInternal(MESSAGE, URLEncoder.encode(message, "UTF-8"))

    fun addLatitude(latitude: String): ParamsBuilder = addParamInternal(LATITUDE, latitude)

    fun addLongitude(longitude: String): ParamsBuilder = addParamInternal(LONGITUDE, longitude)

    /**
     * Writes the same keys as addLatitude and addLongitude, so whichever call comes later wins.
     */
    fun addLocation(location: Location?): ParamsBuilder = location?.let{
        addParamInternal(LATITUDE, location.latitude.toString()); addParamInternal(LONGITUDE, location.longitude.toString()); this
    } ?: this

    /**
     * A false flag omits isDemo instead of sending false.
     */
    fun addDemo(demo: Boolean): ParamsBuilder = if(demo) addParamInternal(DEMO, "true") else this

    fun addLastDate(lastDate : String) : ParamsBuilder = addParamInternal(LAST_MESSAGE, lastDate)

    fun build() : String {
        // For example, prefix a=true with entries x=1 and y=null gives "a=true;x=1;y=null". The
        // no-arg constructor gives an empty prefix, so the result then starts with ";". The map is
        // not cleared, so build can be called more than once.
        return "$params;${paramMap.entries.joinToString(";") { "${it.key}=${it.value}" }}"
    }

    companion object {
        private const val REGISTER = "messagingregisteruser=true"
        private const val SEND = "messagingsendmessage=true"
        private const val GET_NEWER = "messagingnewmessages=true"
        private const val GET_OLDER = "messagingoldmessages=true"
        const val TRIPPROFILE_ID = "tripprofileid"
        const val USER_ID = "userId"
        const val MESSAGING_USER_ID = "messaginguserid"
        const val MESSAGE = "message"
        const val HOSPITALITY_ID = "hospitalityid"
        const val USERNAME = "username"
        const val USERCODE = "usercode"
        const val ACCOMMODATION_ID = "accommodationId"
        const val EMAIL = "email"
        const val CHECK_IN_DATE = "checkindate"
        const val CHECK_OUT_DATE = "checkoutdate"
        const val LOCATION_ID = "locationid"
        const val TELEPHONE = "telephone"
        const val COUNTRY_ID = "countryid"
        const val LATITUDE = "refLatitude"
        const val LONGITUDE = "refLongitude"
        const val DEMO = "isDemo"
        const val LAST_MESSAGE = "lastmessagedate"

        /**
         * Returns the builder unbuilt so callers can add user details before calling build.
         */
        fun register(): ParamsBuilder = ParamsBuilder(REGISTER)

        @JvmOverloads
        @JvmStatic fun sendMessage(message: String, location : Location? = null): Task<Message> =
                ParamsBuilder(SEND).addMessagingUserId().addMessage(message).addLocation(location).build().let {
                    // The !! throws NullPointerException if get returns null.
                    MySightApi2.Get().get(it, Message::class.java)!!
                }

        fun newMessages(lastMessageDate : String): Task<MessageData> =
                ParamsBuilder(GET_NEWER).addMessagingUserId().addLastDate(lastMessageDate).build().let {
                    MySightApi2.Get().get(it, MessageData::class.java)!!
                }

        /**
         * Same as newMessages but sends the older-messages flag.
         */
        fun olderMessages(lastMessageDate : String): Task<MessageData?> =
                ParamsBuilder(GET_OLDER).addMessagingUserId().addLastDate(lastMessageDate).build().let {
                    MySightApi2.Get().get(it, MessageData::class.java)!!
                }

        val TAG: String = ParamsBuilder::class.java.simpleName!!
    }
}
