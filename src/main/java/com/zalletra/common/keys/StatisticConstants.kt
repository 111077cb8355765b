/*
 * Holds the category, action, label and screen codes sent to Analytics, and groups by feature area
 * the calls that build labels and send events or screen views. Many labels take the form
 * "id:English name", and directions events prefix the app's enum name. The nested objects keep no
 * state except RequestsMarketplace, whose lastSent drops a repeated open-screen event. Several
 * codes are reached only through helpers here, such as AppForDirections.action,
 * getAsOpenDescriptionAction and the actionFor methods.
 */
package com.zalletra.common.keys

import android.net.Uri

import com.zalletra.app.Analytics
import com.zalletra.content.Content
import com.zalletra.requests.RequestsFormFragment
import com.zalletra.screens.model.AppView
import com.zalletra.screens.model.ScreenType
import com.zalletra.services.Entity
import com.zalletra.services.RequestType

import pt.beware.RouteCore.Event
import pt.beware.RouteCore.NearByPoint
import pt.beware.RouteCore.Point
import pt.beware.RouteCore.Route

/**
 * A null requestType is printed as the text "null", so id 7 with no type gives "REQUEST:7:null".
 */
fun Entity.EntityRequest.getFullAnalyticsLabel() = "REQUEST:$requestTypeId:${requestType?.nameEN}"
/**
 * Id 7 named "Taxi" gives "REQUEST:7:Taxi", the same shape openScreenWithRequest builds before
 * adding its source.
 */
fun RequestType.getFullAnalyticsLabel() = "REQUEST:$id:$nameEN"

object StatisticConstants {

    // actions
    const val kStatActionOpenLink = "OPEN_LINK"
    /**
     * These three are picked from a URI scheme by getAsOpenDescriptionAction; the Nearby, Places
     * and Events helpers also use the tel and link ones directly.
     */
    const val kStatActionOpenDescriptionLink = "OPEN_DESCRIPTION_LINK"
    const val kStatActionOpenDescriptionTel = "OPEN_DESCRIPTION_TEL"
    const val kStatActionOpenDescriptionEmail = "OPEN_DESCRIPTION_EMAIL"
    const val kStatActionMapList = "MAP_LIST"
    const val kStatActionList = "LIST"
    const val kStatActionSelect = "SELECT"
    const val kStatActionFilter = "FILTER"
    /**
     * The five directions and ride actions are reached through AppForDirections.action, one per
     * enum value.
     */
    const val kStatActionDirectionsGoogle = "DIRECTIONS_GOOGLE"
    const val kStatActionRequestUber = "UBER_REQUEST"
    const val kStatActionDirectionsCityMapper = "DIRECTIONS_CITYMAPPER"
    const val kStatActionRequestCabify = "REQUEST_CABIFY"
    const val kStatActionRequestGPCabify = "REQUEST_GP_CABIFY"
    const val kStatActionAcceptPolicy = "ACCEPT_POLICY"
    /**
     * Home.actionFor picks among these per ScreenType; the settings, group and weather ones back
     * Home's fixed click events.
     */
    const val kStatActionSelectCustom = "SELECT_CUSTOM"
    const val kStatActionSelectEvents = "SELECT_EVENTS"
    const val kStatActionSelectEntity = "SELECT_ENTITY"
    const val kStatActionSelectPlaces = "SELECT_PLACES"
    const val kStatActionSelectSettings = "SELECT_SETTINGS"
    const val kStatActionSelectGroup = "SELECT_GROUP"
    const val kStatActionSelectWeather = "SELECT_WEATHER"
    const val kStatActionSelectCollections = "SELECT_COLLECTIONS"
    const val kStatActionSelectLocalExpert = "SELECT_LOCAL_EXPERT"


    /**
     * Private, so only code inside StatisticConstants, here Chat, can send them.
     */
    private const val kStatActionPost = "POST"
    private const val kStatActionRegisterName = "REGISTER_NAME"
    private const val kStatActionRegisterContact = "REGISTER_CONTACT"
    const val kChatSourceHome = "HOME"
    const val kStatActionSend = "SEND"
    /**
     * The eight request actions are chosen by content type and by web versus form in
     * Requests.openWeb, openForm and actionFor.
     */
    const val kStatActionSelectPlaceWebRequest="SELECT_PLACE_WEB_REQUEST"
    const val kStatActionSelectEventWebRequest="SELECT_EVENT_WEB_REQUEST"
    const val kStatActionSelectCollectonWebRequest="SELECT_COLLECTON_WEB_REQUEST"
    const val kStatActionSelectGenericWebRequest="SELECT_GENERIC_WEB_REQUEST"
    const val kStatActionSelectPlaceFormRequest="SELECT_PLACE_FORM_REQUEST"
    const val kStatActionSelectEventFormRequest="SELECT_EVENT_FORM_REQUEST"
    const val kStatActionSelectCollectonFormRequest="SELECT_COLLECTON_FORM_REQUEST"
    const val kStatActionSelectGenericFormRequest="SELECT_GENERIC_FORM_REQUEST"


    //labels
    const val kStatLabelYes = "YES"
    const val kStatLabelNo = "NO"
    const val kStatLabelNull = "NULL"



    //categories
    const val kStatCategoryHome = "HOME"
    const val kStatCategoryCustom = "CUSTOM"
    const val kStatCategoryChat = "CHAT"
    const val kStatCategoryRequests = "REQUESTS"
    const val kStatCategoryRequestsMarketplace = "REQUESTS_MARKETPLACE"
    const val kStatCategoryLocalExpert = "LOCAL_EXPERT"
    /**
     * Category for the second event that select sends in Nearby, Places and Events, where the
     * action is the item's sub type.
     */
    const val kStatCategoryPlacesCategory = "PLACES_CATEGORY"


    //Screens
    const val kStatScreenHome = "HOME_SCREEN"
    /**
     * Screen names for Analytics.screen; the nested Screens objects send the places, events, local
     * expert and collections ones.
     */
    const val kStatScreenContentDetail = "CONTENT_DETAIL"
    const val kStatScreenSettings = "SETTINGS_SCREEN"
    const val kStatScreenLocalExpert = "LOCAL_EXPERT_SCREEN"
    const val kStatScreenCustom = "CUSTOM_SCREEN"
    const val kStatScreenGroup = "GROUP_SCREEN"
    const val kStatScreenWeather = "WEATHER_SCREEN"
    const val kStatScreenPlaces = "PLACES_SCREEN"
    const val kStatScreenEvents = "EVENTS_SCREEN"
    const val kStatScreenNearby = "NEARBY_SCREEN"
    const val kStatScreenPlaceDetail = "PLACE_DETAIL_SCREEN"
    const val kStatScreenEventDetail = "EVENT_DETAIL_SCREEN"
    const val kStatScreenConcierge = "CONCIERGE_SCREEN"
    const val kStatScreenCollections="COLLECTIONS_SCREEN"
    const val kStatScreenCollectionDetail="COLLECTIONS_DETAIL_SCREEN"





    /**
     * Each app stands for one directions action, and its enum name serves as the label prefix.
     */
    enum class AppForDirections {

        GMAPS,
        UBER,
        CITYMAPPER,
        CABIFY,
        GP_CABIFY;

        /**
         * An exhaustive when without else: a new constant fails to compile until it gets an
         * action.
         */
        fun action(): String {
            return when (this) {

                GMAPS -> kStatActionDirectionsGoogle
                UBER -> kStatActionRequestUber
                CITYMAPPER -> kStatActionDirectionsCityMapper
                CABIFY -> kStatActionRequestCabify
                GP_CABIFY -> kStatActionRequestGPCabify
            }
        }

        /**
         * toString is not overridden, so this is the constant's name, e.g. "GP_CABIFY".
         */
        fun labelPrefix(): String {
            return toString()
        }

        /**
         * The label is the enum name, the id and the label joined by colons; a null id appears as
         * the text "null".
         */
        fun send(category: String, id: Int?, label: String) {
            Analytics.event(
                    category,
                    action(),
                    labelPrefix() + ":" + id + ":" + label)
        }
    }

    /**
     * A tab with type name PLACES, id 3 and nameEN "Beaches" gives "OPEN_PLACES_3:Beaches";
     * callers use the result as an action code, not as a label.
     */
    fun analyticsForTab(tab: AppView): String = kotlin.String.format("OPEN_%s_%s:%s", tab.type.name, tab.id, tab.nameEN)

    /**
     * Matches the scheme exactly, so "tel:123" gives the tel code, while https links, a null
     * scheme from a relative URI, or an upper-case "TEL" all fall to the link code.
     */
    fun  getAsOpenDescriptionAction(uri: Uri):String{
        return when (uri.scheme){
            "tel"->kStatActionOpenDescriptionTel
            "mailto"->kStatActionOpenDescriptionEmail
            else ->kStatActionOpenDescriptionLink
        }
    }

    /**
     * Every method here sends under the literal "NEARBY", which equals CATEGORY.
     */
    object Nearby {

        const val CATEGORY = "NEARBY"

        fun list() {
            Analytics.event("NEARBY", kStatActionList)
        }

        fun filter(label: String) {
            // toUpperCase uses the device's default locale, so the sent label can vary with it for
            // some letters.
            Analytics.event("NEARBY", kStatActionFilter, label.toUpperCase())
        }

        /**
         * Sends two events; the second goes to PLACES_CATEGORY with the sub type as action, minus
         * a leading "wdaa_" when present, so "wdaa_museum" becomes "museum" and other values pass
         * unchanged.
         */
        fun select(nearby: NearByPoint) {
            Analytics.event("NEARBY", kStatActionSelect, "${nearby.id}:${nearby.nameEn}")
            Analytics.event(kStatCategoryPlacesCategory, nearby.subType.removePrefix("wdaa_"), "${nearby.id}:${nearby.nameEn}")
        }

        fun openLink(nearby: NearByPoint) {
            Analytics.event("NEARBY", kStatActionOpenLink, "${nearby.id}:${nearby.nameEn}")
        }

        fun openDescriptionTel(nearby: NearByPoint) {
            Analytics.event("NEARBY", kStatActionOpenDescriptionTel, "${nearby.id}:${nearby.nameEn}")
        }

        fun openDescriptionLink(nearby: NearByPoint) {
            Analytics.event("NEARBY", kStatActionOpenDescriptionLink, "${nearby.id}:${nearby.nameEn}")
        }

        /**
         * Returns the same "id:nameEn" text the send methods build inline; they do not call it.
         */
        fun getLabel(nearby: NearByPoint): String {
            return "${nearby.id}:${nearby.nameEn}"
        }

        /**
         * Unlike the other labels, this one uses name rather than nameEn, prefixed by the app's
         * enum name.
         */
        fun directions(nearby: NearByPoint, app: AppForDirections) {
            Analytics.event("NEARBY", app.action(), app.labelPrefix() + ":" + nearby.id + ":" + nearby.name)
        }
    }

    /**
     * Labels use anyId with nameEn, except directions, which uses id and name; every event goes
     * under the literal "PLACES".
     */
    object Places {

        fun list() {
            Analytics.event("PLACES", kStatActionList)
        }

        fun filter(name: String) {
            Analytics.event("PLACES", kStatActionFilter, name.toUpperCase())
        }

        fun select(point: Point) {
            Analytics.event("PLACES", kStatActionSelect, "${point.anyId}:${point.nameEn}")
            // The sub type name is sent as the action as is, without the prefix stripping that
            // Nearby applies.
            Analytics.event(kStatCategoryPlacesCategory, point.subTypeNameEN, "${point.anyId}:${point.nameEn}")
        }

        fun mapList() {
            Analytics.event("PLACES", kStatActionMapList)
        }

        fun openLink(point: Point) {
            Analytics.event("PLACES", kStatActionOpenLink, "${point.anyId}:${point.nameEn}")
        }

        fun openDescriptionTel(point: Point) {
            Analytics.event("PLACES", kStatActionOpenDescriptionTel, "${point.anyId}:${point.nameEn}")
        }

        fun openDescriptionLink(point: Point) {
            Analytics.event("PLACES", kStatActionOpenDescriptionLink, "${point.anyId}:${point.nameEn}")
        }

        fun getLabel(point: Point): String {
            return "${point.anyId}:${point.nameEn}"
        }

        fun directions(point: Point, app: AppForDirections) {
            Analytics.event("PLACES", app.action(), app.labelPrefix() + ":" + point.id + ":" + point.name)
        }

        /**
         * Equals the literal the methods above send; they do not read this constant.
         */
        const val CATEGORY = "PLACES"

        /**
         * Records a screen view, not an event.
         */
        object Screens {
            fun list() {
                Analytics.screen(kStatScreenPlaces)
            }
        }

    }

    /**
     * Unlike Places and Nearby, these methods send under the CATEGORY constant.
     */
    object Events {

        const val CATEGORY = "EVENTS"

        fun getLabel(event: Event): String {
            return "${event.id}:${event.nameEn}"
        }

        fun list() {
            Analytics.event(CATEGORY, kStatActionList)
        }

        fun filter(label: String) {
            Analytics.event(CATEGORY, kStatActionFilter, label.toUpperCase())
        }

        fun select(event: Event) {
            Analytics.event(CATEGORY, kStatActionSelect, "${event.id}:${event.nameEn}")
            // Mirrors Places.select: a second event under PLACES_CATEGORY keyed by the event's sub
            // type name.
            Analytics.event(kStatCategoryPlacesCategory, event.subTypeNameEN, "${event.id}:${event.nameEn}")
        }

        fun mapList() {
            Analytics.event(CATEGORY, kStatActionMapList)
        }

        fun openLink(event: Event) {
            Analytics.event(CATEGORY, kStatActionOpenLink, "${event.id}:${event.nameEn}")
        }

        fun openDescriptionTel(event: Event) {
            Analytics.event(CATEGORY, kStatActionOpenDescriptionTel, "${event.id}:${event.nameEn}")
        }

        fun openDescriptionLink(event: Event) {
            Analytics.event(CATEGORY, kStatActionOpenDescriptionLink, "${event.id}:${event.nameEn}")
        }

        fun directions(event: Event, app: AppForDirections) {
            Analytics.event(CATEGORY, app.action(), app.labelPrefix() + ":" + event.id + ":" + event.name)
        }

        object Screens {
            fun list() {
                Analytics.screen(kStatScreenEvents)
            }
        }
    }

    object Collections{
        const val CATEGORY = "COLLECTIONS"

        /**
         * Keys the label on originalRouteId, e.g. 42 and "Old Town Walk" give "42:Old Town Walk".
         */
        fun getLabel(route: Route): String {
            return "${route.originalRouteId}:${route.nameEn}"
        }

        fun select(route: Route) {
            Analytics.event(CATEGORY, kStatActionSelect, "${getLabel(route)}")
        }

        fun list() {
            Analytics.event(CATEGORY, kStatActionList)
        }

        /**
         * The action comes from the URI scheme, so tel, mailto and other links are counted apart
         * under COLLECTIONS.
         */
        fun openDescriptionLink(route: Route, uri: Uri) {
            Analytics.event(CATEGORY, getAsOpenDescriptionAction(uri), "${getLabel(route)}")
        }

        object Screens{
            fun list() {
                Analytics.screen(kStatScreenCollections)
            }

            fun detail(){
                Analytics.screen(kStatScreenCollectionDetail)

            }
        }
    }



    object LocalExpert {

        fun list() {
            Analytics.event(kStatCategoryLocalExpert, kStatActionList)
        }

        object Screens {
            fun list() {
                Analytics.screen(kStatScreenLocalExpert)
            }
        }
    }


    object Chat {

        @JvmStatic
        fun post(conciergeId: Int) {
            Analytics.event(kStatCategoryChat, kStatActionPost, conciergeId)
        }

        fun select(source: String) {
            Analytics.event(kStatCategoryChat, kStatActionSelect, source)
        }

        @JvmStatic
        fun registerName(name: String) {
            Analytics.event(kStatCategoryChat, kStatActionRegisterName, name)
        }

        @JvmStatic
        fun registerPhone(phone: String) {
            Analytics.event(kStatCategoryChat, kStatActionRegisterContact, phone)
        }

    }

    object Custom {

        /**
         * The action is built from the tab by analyticsForTab, and the label repeats its id and
         * English name.
         */
        fun openTab(appView: AppView) {
            Analytics.event(kStatCategoryCustom, StatisticConstants.analyticsForTab(appView), "${appView.id}:${appView.nameEN}")
        }
    }

    object Requests {

        /**
         * Maps the content type to its WEB_REQUEST action; any other type leaves action null,
         * which is passed on as is.
         */
        fun openWeb(contentType: RequestsFormFragment.RequestContentType, content: String?) {
            val action = when (contentType) {
                RequestsFormFragment.RequestContentType.PLACE -> kStatActionSelectPlaceWebRequest
                RequestsFormFragment.RequestContentType.EVENT -> kStatActionSelectEventWebRequest
                RequestsFormFragment.RequestContentType.COLLECTION -> kStatActionSelectCollectonWebRequest
                RequestsFormFragment.RequestContentType.GENERIC -> kStatActionSelectGenericWebRequest
                else -> null
            }
            Analytics.event(kStatCategoryRequests, action, content)
        }

        /**
         * Same mapping as openWeb, but with the FORM_REQUEST actions.
         */
        fun openForm(contentType: RequestsFormFragment.RequestContentType, content: String?) {
            val action = when (contentType) {
                RequestsFormFragment.RequestContentType.PLACE -> kStatActionSelectPlaceFormRequest
                RequestsFormFragment.RequestContentType.EVENT -> kStatActionSelectEventFormRequest
                RequestsFormFragment.RequestContentType.COLLECTION -> kStatActionSelectCollectonFormRequest
                RequestsFormFragment.RequestContentType.GENERIC -> kStatActionSelectGenericFormRequest
                else -> null
            }
            Analytics.event(kStatCategoryRequests, action, content)
        }

        /**
         * Combines the two mappings above: EVENT with isForm false gives SELECT_EVENT_WEB_REQUEST,
         * with true SELECT_EVENT_FORM_REQUEST; any other type gives null.
         */
        fun actionFor(type : RequestsFormFragment.RequestContentType, isForm : Boolean) : String? {
         return  when (type) {
                RequestsFormFragment.RequestContentType.PLACE -> if (isForm) kStatActionSelectPlaceFormRequest else kStatActionSelectPlaceWebRequest
                RequestsFormFragment.RequestContentType.EVENT -> if (isForm)  kStatActionSelectEventFormRequest else kStatActionSelectEventWebRequest
                RequestsFormFragment.RequestContentType.COLLECTION -> if (isForm)  kStatActionSelectCollectonFormRequest else kStatActionSelectCollectonWebRequest
                RequestsFormFragment.RequestContentType.GENERIC -> if (isForm)  kStatActionSelectGenericFormRequest else kStatActionSelectGenericWebRequest
                else -> null
            }
        }


        /**
         * A member extension, so it can be called only with Requests in scope; id 7 named "Taxi"
         * gives "7:Taxi", without the "REQUEST:" prefix of getFullAnalyticsLabel.
         */
        fun RequestType.asLabel() = "$id:$nameEN"

        /**
         * The label is the content id itself, which may be null.
         */
        fun select(contentId: Number?) {
            Analytics.event(kStatCategoryRequests, kStatActionSelect, contentId)
        }

        fun sendForm(requestType: RequestType) {
            Analytics.event(kStatCategoryRequests, kStatActionSend, requestType.asLabel())
        }

    }


    object Contents {
        const val CATEGORY = "CONTENT"

        fun select(content: Content<*>) {
            Analytics.event(CATEGORY, kStatActionSelect, content.fullAnalyticsLabel)
        }

        /**
         * As in Collections, the action follows the URI scheme.
         */
        fun openDescriptionLink(content: Content<*>, uri: Uri) {
            Analytics.event(CATEGORY, getAsOpenDescriptionAction(uri), content.fullAnalyticsLabel)
        }

    }

    object Home {

        /**
         * The action is chosen from the screen type by actionFor, and the label is the screen id,
         * which may be null.
         */
        fun clickMenu(screenType: ScreenType, screenId: String?) {
            Analytics.event(kStatCategoryHome, actionFor(screenType), screenId)
        }

        fun clickSettings() {
            Analytics.event(kStatCategoryHome, kStatActionSelectSettings)
        }

        fun clickChooseGroup() {
            Analytics.event(kStatCategoryHome, kStatActionSelectGroup)
        }


        fun clickWeather() {
            Analytics.event(kStatCategoryHome, kStatActionSelectWeather)
        }

        fun showPolicy() {
            // kStatShowPolicy is declared near the end of StatisticConstants; const members can be
            // referenced before their declaration.
            Analytics.event(kStatCategoryHome, kStatShowPolicy)
        }

        fun acceptedPolicy() {
            Analytics.event(kStatCategoryHome, kStatActionAcceptPolicy)
        }

        /**
         * There is no else branch, so every ScreenType value needs a case to compile; Unknown maps
         * to the custom selection.
         */
        fun actionFor(screenType: ScreenType): String {
            return when (screenType) {
                ScreenType.ENTITY -> kStatActionSelectEntity
                ScreenType.PLACES -> kStatActionSelectPlaces
                ScreenType.EVENTS -> kStatActionSelectEvents
                ScreenType.COLLECTIONS-> kStatActionSelectCollections
                ScreenType.LOCAL_EXPERT-> kStatActionSelectLocalExpert
                ScreenType.Unknown -> kStatActionSelectCustom
            }
        }
    }

    object RequestsMarketplace {

        private const val kStatActionOpenScreenWithRequest = "OPEN_SCREEN_WITH_REQUEST"
        const val kStatActionRequestButtonPressed = "REQUEST_BUTTON_PRESSED"
        const val kStatActionBook = "BOOK"


        /**
         * Shared by every caller of this object and updated without synchronization; null means
         * nothing is remembered.
         */
        private var lastSent: String? = null;

        /**
         * Turns any object into a Content through Content.fromOriginal and sends its analytics
         * label.
         */
        fun <T:Any> openScreenWithRequest(obj: T) {
            openScreenWithRequest(Content.fromOriginal(obj).fullAnalyticsLabel)
        }
        fun openScreenWithRequest(content: Content<*>) {
            openScreenWithRequest(content.fullAnalyticsLabel)
        }

        /**
         * Type 7 named "Taxi" from source "DETAIL" gives "REQUEST:7:Taxi (DETAIL)".
         */
        @JvmStatic
        fun openScreenWithRequest(source: String, request: Entity.EntityRequest) {
            openScreenWithRequest("REQUEST:${request.requestTypeId}:${request.requestType?.nameEN} ($source)")
        }

        /**
         * The sequence A, A, A sends, skips and sends again, because the skip clears lastSent; A,
         * B, A sends all three. The "open+" prefix is added only to the compared value, not to the
         * sent label.
         */
        fun openScreenWithRequest(label: String) {
            val hash: String? = "open+$label"
            // The event is sent unless it repeats the remembered value, before lastSent is updated.
            if (lastSent != hash) {
                Analytics.event(kStatCategoryRequestsMarketplace, kStatActionOpenScreenWithRequest, label)
            }
            // the same label twice in a row clears the remembered value
            lastSent = if (lastSent == hash) null else hash
        }

        fun requestButtonPressed(label: String) {
            Analytics.event(kStatCategoryRequestsMarketplace, kStatActionRequestButtonPressed, label)
        }

        fun book(label: String) {
            Analytics.event(kStatCategoryRequestsMarketplace, kStatActionBook, label)
        }

    }

    object Webview{
        /**
         * The whole URL is the label.
         */
        fun open(url:String) {
            Analytics.event("WEBVIEW", "OPEN_URL", url)
        }
    }


    /**
     * Every event goes under the literal "ACCOMMODATIONS", and most labels are just entity.id.
     */
    object Accommodation {

        @JvmStatic
        fun openTab(appView: AppView) {
            Analytics.event("ACCOMMODATIONS", StatisticConstants.analyticsForTab(appView), "${appView.id}:${appView.nameEN}")
        }

        @JvmStatic
        fun info(entity: Entity) {
            Analytics.event("ACCOMMODATIONS", kStatActionEntityInfo, entity.id)
        }

        @JvmStatic
        fun contacts(entity: Entity) {
            Analytics.event("ACCOMMODATIONS", kStatActionContacts, entity.id)
        }

        @JvmStatic
        fun requests(entity: Entity) {
            Analytics.event("ACCOMMODATIONS", kStatActionRequests, entity.id)
        }

        @JvmStatic
        fun facilities(entity: Entity) {
            Analytics.event("ACCOMMODATIONS", kStatActionFacilities, entity.id)
        }

        @JvmStatic
        fun facilityDetail(ent: Entity) {
            Analytics.event("ACCOMMODATIONS", kStatActionFacilityDetail, ent.id)
        }

        @JvmStatic
        fun listNearBy(entity: Entity) {
            Analytics.event("ACCOMMODATIONS", kStatActionListNearby, entity.id)
        }

        @JvmStatic
        fun select(entity: Entity) {
            Analytics.event("ACCOMMODATIONS", kStatActionSelect, entity.id)
        }

        @JvmStatic
        fun directions(entity: Entity, app: AppForDirections) {
            // Only this method puts the name in the label, as "<app>:<id>:<name>".
            Analytics.event("ACCOMMODATIONS", app.action(), app.labelPrefix() + ":" + entity.id + ":" + entity.name)
        }
    }

    /**
     * Private action codes used by Accommodation above; being const, they may be declared after
     * their use.
     */
    private const val kStatActionEntityInfo = "ENTITIY_INFO"
    private const val kStatActionContacts = "CONTACTS"
    private const val kStatActionRequests = "REQUESTS"
    private const val kStatActionFacilities = "FACILITIES"
    private const val kStatActionFacilityDetail = "FACILITY_DETAIL"
    private const val kStatActionListNearby = "LIST_NEARBY"
    private const val kStatCategoryAccommodations = "ACCOMMODATIONS"
    /**
     * Public, unlike its neighbours, and sent by Home.showPolicy.
     */
    const val kStatShowPolicy = "SHOW_POLICY"
    private const val kStatCategoryCollections = "COLLECTIONS"
    private const val kStatCategoryContent = "CONTENT"
    private const val kStatCategoryEvents = "EVENTS"
    private const val kStatCategoryNearby = "NEARBY"
    private const val kStatCategoryPlaces = "PLACES"


}
