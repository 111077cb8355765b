/*
 * Holds, as compile-time string constants on one singleton object, the lookup keys the app uses to
 * fetch user-facing texts, grouped by screen or feature with region markers. Callers pass a
 * constant instead of a literal, so each key string is written in one place. Because const val
 * values are inlined wherever they are used, a changed string reaches other modules only after
 * they are recompiled. The single function, spread, copies three of these keys (yes, no and the
 * no-internet message) into static fields of the route core library's RouteCoreHelper and Utils.
 * Those fields hold the app's keys only after spread has run.
 */
package com.zalletra.common.keys

import kotlin.jvm.JvmStatic

import pt.beware.RouteCore.RouteCoreHelper
import pt.beware.RouteCore.Utils

/**
 * Translation keys used by the application to look up the texts presented to the end-users.
 */

object AppTranslationKeys {

    //region Errors

    const val ERROR_TRY_LATER = "Label_wdaa_error_occurred_try_later"
    /**
     * spread also writes this key into Utils.NO_INTERNET, so changing the string here changes what
     * the route core library is handed on the next spread call.
     */
    const val NO_INTERNET = "Label_wdaa_no_internet"

    //endregion

    //region General

    const val YES = "Label_wdaa_yes"
    /**
     * YES above and NO here are also forwarded, to RouteCoreHelper, by spread. They are the only
     * keys from this region that leave the object through that function.
     */
    const val NO = "Label_wdaa_no"
    const val LOADING = "Label_wdaa_loading"
    /**
     * SEARCH and OPTIONAL, like ACCEPT_CONTINUE, ROUTE, EDIT and the gp_, consent and ar_ keys
     * further down, have no Label_wdaa_ prefix. The value is the exact key requested, so adding a
     * prefix to match its neighbours would make it ask for a different entry.
     */
    const val SEARCH = "search"
    const val OPTIONAL = "optional"

    //endregion

    //region Auth

    const val ACCEPT_CONTINUE = "accept_continue"
    /**
     * The string does not echo the constant's name. To trace which text a screen shows, search for
     * the string value rather than the name.
     */
    const val PIN_CODE_FAILS = "label_wdaa_save_data"

    //endregion

    //region Map

    const val WANT_SOME_CITY_TIPS = "Label_wdaa_want_some_city_tips"
    const val YOUR_LOCATION = "Label_wdaa_your_location"
    const val LOADING_SUGGESTIONS = "Label_wdaa_loading_suggestions"
    const val EVENT_LOCATION = "Label_wdaa_event_location"
    /**
     * OPEN_WEBSITE and GO_CITYMAPPER both use view_ in their strings, not open_ or go_. When
     * matching a constant to its translation entry, go by the string.
     */
    const val OPEN_WEBSITE = "Label_wdaa_view_website"
    const val GO_CITYMAPPER = "Label_wdaa_view_citymapper"
    const val MORE_ENTITY_INFORMATION = "Label_wdaa_more_entity_information"
    const val NO_POINTS = "Label_wdaa_no_points"
    const val SEE_ALL = "Label_wdaa_see_all"
    const val CHANGE_CITY = "Label_wdaa_change_city"
    const val USER_POINT = "Label_wdaa_user_point"

    // endregion

    // region On board
    const val GP_ONBOARDING_1 = "Label_wdaa_gp_onboarding_1"
    const val GP_ONBOARDING_2 = "Label_wdaa_gp_onboarding_2"
    const val GP_ONBOARDING_3 = "Label_wdaa_gp_onboarding_3"
    /**
     * The ONBOARDING_ keys use a bare gp_onboarding_ stem. GP_ONBOARDING_1 to 3 above wrap the
     * same stem in Label_wdaa_, so the two groups live under different key patterns.
     */
    const val ONBOARDING_INTERNET = "gp_onboarding_internet"
    const val ONBOARDING_CALLS = "gp_onboarding_calls"
    const val ONBOARDING_SERVICES = "gp_onboarding_services"
    const val ONBOARDING_APPS = "gp_onboarding_apps"
    const val ONBOARDING_TOP = "gp_onboarding_top"
    const val ONBOARDING_CITY_TIPS = "gp_onboarding_city_tips"
    const val ONBOARDING_CHECKIN_TITLE = "gp_onboarding_checking_title"
    /**
     * ROUTE is the bare key route. It is a different entry from ROUTES (Label_wdaa_routes) and
     * ROUTES_HI further down.
     */
    const val ROUTE = "route"

    // endregion

    // region Installation apps
    const val INSTALLING_APPS_1 = "Label_wdaa_installing_apps_please_wait"
    const val INSTALLING_APPS_2 = "Label_wdaa_installing_apps_privacy"
    // endregion

    // region Calls
    const val CALL_TIME_EXPIRED = "Label_wdaa_call_time_expired"
    const val MUTE = "Label_wdaa_mute"
    const val KEYPAD = "Label_wdaa_keypad"
    const val SPEAKER = "Label_wdaa_speaker"
    const val SIM_CARD_MISSING = "gp_simcard_missing"
    // endregion

    // region NoGp
    const val ZALLETRA_PHONE = "label_wdaa_phone_zalletra_phone"
    const val CALL_A_TAXI = "Label_wdaa_call_a_taxi"
    const val GO_UBER = "Label_wdaa_ride_with_uber"
    const val GO_CABIFY = "Label_wdaa_ride_with_cabify"
    const val GO_GOOGLE_MAPS = "Label_wdaa_ride_with_gmaps"
    const val CALL = "Label_wdaa_call"

    // endregion

    // region Dashboard
    const val PROFILE = "Label_wdaa_profile"
    const val USER_PROFILE = "Label_wdaa_user_profile"
    /**
     * Keys starting with label_wdaa_ and Label_wdaa_ sit side by side here. Nothing in this object
     * decides whether a lookup ignores case, so copy the exact case when reusing or adding a key.
     */
    const val FEEDBACK = "label_wdaa_feedback"
    const val HOTEL = "Label_wdaa_hotel"
    const val BOOKING = "Label_wdaa_booking"
    const val INFO = "Label_wdaa_info"
    const val INFORMATIONS = "Label_wdaa_informations"
    const val ADMINISTRATION = "Label_wdaa_administration"
    const val RECEPTION = "Label_wdaa_reception"
    const val SETTINGS = "Label_wdaa_settings"
    const val HOTSPOT_TITLE = "Label_wdaa_hotspot_title"
    const val HOTSPOT_TURN_ON = "Label_wdaa_hotspot_turn_on"
    const val HOTSPOT_TURN_ON_2 = "Label_wdaa_hotspot_turn_on_2"
    const val HOTSPOT_ON_NAME = "Label_wdaa_hotspot_on_name"
    const val HOTSPOT_ON_PASS = "Label_wdaa_hotspot_on_pass"
    const val HOTSPOT_BOTTOM = "Label_wdaa_hotspot_bottom"
    const val DISABLE_AIRPLANE_MODE = "Label_wdaa_disable_airplane_mode"
    const val GAMES = "Label_wdaa_games"
    // endregion

    // region Feedback
    const val FEEDBACK_SENT = "label_wdaa_feedback_sent"
    const val FEEDBACK_HINT = "label_wdaa_feedback_hint"
    const val FEEDBACK_SURVEY = "label_wdaa_feedback_survey"
    const val RATING = "label_wdaa_rating"

    // Survey Popup
    const val FEEDBACK_DID_YOU_LIKE = "Label_wdaa_gp_feedback_did_you_like"
    const val FEEDBACK_LEAVE_COMMENT = "Label_wdaa_gp_feedback_leave_comment"
    const val FEEDBACK_LEAVE_COMMENT_HINT = "Label_wdaa_gp_feedback_leave_comment_hint"
    /**
     * One key per rating step, five in all. The step number ends both the name and the string, so
     * FEEDBACK_RATING_3 is Label_wdaa_feedback_rating_3.
     */
    const val FEEDBACK_RATING_1 = "Label_wdaa_feedback_rating_1"
    const val FEEDBACK_RATING_2 = "Label_wdaa_feedback_rating_2"
    const val FEEDBACK_RATING_3 = "Label_wdaa_feedback_rating_3"
    const val FEEDBACK_RATING_4 = "Label_wdaa_feedback_rating_4"
    const val FEEDBACK_RATING_5 = "Label_wdaa_feedback_rating_5"

    /**
     * Each survey block here (ok, low, love) has the same shape: a title, a subtitle and six
     * options numbered 1 to 6. The block word follows survey_ in the string, so the third low
     * option is Label_wdaa_survey_low_option_3.
     */
    const val SURVEY_OK_TITLE = "Label_wdaa_survey_ok_title"
    const val SURVEY_OK_SUBTITLE = "Label_wdaa_survey_ok_subtitle"
    const val SURVEY_OK_OPTION_1 = "Label_wdaa_survey_ok_option_1"
    const val SURVEY_OK_OPTION_2 = "Label_wdaa_survey_ok_option_2"
    const val SURVEY_OK_OPTION_3 = "Label_wdaa_survey_ok_option_3"
    const val SURVEY_OK_OPTION_4 = "Label_wdaa_survey_ok_option_4"
    const val SURVEY_OK_OPTION_5 = "Label_wdaa_survey_ok_option_5"
    const val SURVEY_OK_OPTION_6 = "Label_wdaa_survey_ok_option_6"

    const val SURVEY_LOW_TITLE = "Label_wdaa_survey_low_title"
    const val SURVEY_LOW_SUBTITLE = "Label_wdaa_survey_low_subtitle"
    const val SURVEY_LOW_OPTION_1 = "Label_wdaa_survey_low_option_1"
    const val SURVEY_LOW_OPTION_2 = "Label_wdaa_survey_low_option_2"
    const val SURVEY_LOW_OPTION_3 = "Label_wdaa_survey_low_option_3"
    const val SURVEY_LOW_OPTION_4 = "Label_wdaa_survey_low_option_4"
    const val SURVEY_LOW_OPTION_5 = "Label_wdaa_survey_low_option_5"
    const val SURVEY_LOW_OPTION_6 = "Label_wdaa_survey_low_option_6"

    const val SURVEY_LOVE_TITLE = "Label_wdaa_survey_love_title"
    const val SURVEY_LOVE_SUBTITLE = "Label_wdaa_survey_love_subtitle"
    const val SURVEY_LOVE_OPTION_1 = "Label_wdaa_survey_love_option_1"
    const val SURVEY_LOVE_OPTION_2 = "Label_wdaa_survey_love_option_2"
    const val SURVEY_LOVE_OPTION_3 = "Label_wdaa_survey_love_option_3"
    const val SURVEY_LOVE_OPTION_4 = "Label_wdaa_survey_love_option_4"
    const val SURVEY_LOVE_OPTION_5 = "Label_wdaa_survey_love_option_5"
    const val SURVEY_LOVE_OPTION_6 = "Label_wdaa_survey_love_option_6"

    // MarketPlace
    const val MARKETPLACE_SURVEY_TITLE = "Label_wdaa_mkt_survey_title"
    /**
     * The names spell out MARKETPLACE, but the strings shorten it to mkt and place it before
     * survey. For example, MARKETPLACE_SURVEY_OPTION_4 is Label_wdaa_mkt_survey_option_4, unlike
     * the survey_ok/low/love pattern above.
     */
    const val MARKETPLACE_SURVEY_SUBTITLE = "Label_wdaa_mkt_survey_subtitle"
    const val MARKETPLACE_SURVEY_OPTION_1 = "Label_wdaa_mkt_survey_option_1"
    const val MARKETPLACE_SURVEY_OPTION_2 = "Label_wdaa_mkt_survey_option_2"
    const val MARKETPLACE_SURVEY_OPTION_3 = "Label_wdaa_mkt_survey_option_3"
    const val MARKETPLACE_SURVEY_OPTION_4 = "Label_wdaa_mkt_survey_option_4"
    const val MARKETPLACE_SURVEY_OPTION_5 = "Label_wdaa_mkt_survey_option_5"
    const val MARKETPLACE_SURVEY_OPTION_6 = "Label_wdaa_mkt_survey_option_6"

    const val RESPOND_INQUIRY = "Label_wdaa_respond_inquiry"
    const val INQUIRY_UNAVAILABLE = "Label_wdaa_inquiry_unavailable"
    // endregion

    // region Checkout
    const val LATER = "Label_wdaa_later"
    /**
     * CHECKOUT_POPUP_MSG and CHECKOUT_POPUP_MSG_1 are two distinct entries. The one without a
     * suffix is not an alias for an index.
     */
    const val CHECKOUT_POPUP_TITLE = "Label_wdaa_checkout_popup_title"
    const val CHECKOUT_POPUP_DELAY = "Label_wdaa_checkout_popup_delay"
    const val CHECKOUT_POPUP_MSG = "Label_wdaa_checkout_popup_msg"
    const val CHECKOUT_POPUP_MSG_1 = "Label_wdaa_checkout_popup_msg_1"
    /**
     * The strings in this region start with both label_wdaa_ and Label_wdaa_, so CHECKOUT must
     * keep its lowercase l to request its entry.
     */
    const val CHECKOUT = "label_wdaa_checkout"

    // endregion

    // region Concierge
    const val CONCIERGE_TITLE = "Label_wdaa_concierge_screen_title"
    /**
     * The concierge names shorten their strings. CONCIERGE_EDIT_HINT requests
     * concierge_input_placeholder_text and CONCIERGE_SEND requests concierge_screen_sendbutton, so
     * the name alone won't locate the entry.
     */
    const val CONCIERGE_EDIT_HINT = "Label_wdaa_concierge_input_placeholder_text"
    const val CONCIERGE_SEND = "Label_wdaa_concierge_screen_sendbutton"
    const val CONCIERGE_WELCOME = "Label_wdaa_concierge_msg_welcome"
    const val CONCIERGE_MSG_HELP = "Label_wdaa_concierge_msg_help"
    const val CONCIERGE_ASK_FOR_NAME = "Label_wdaa_concierge_msg_askforname"
    const val CONCIERGE_ASK_FOR_PHONE = "Label_wdaa_concierge_msg_askforphone"
    /**
     * This string differs from CONCIERGE_ASK_FOR_PHONE only by the appended again, giving a
     * separate text for a repeated prompt.
     */
    const val CONCIERGE_ASK_FOR_PHONE_AGAIN = "Label_wdaa_concierge_msg_askforphoneagain"
    const val CONCIERGE_INVALID_NAME = "Label_wdaa_concierge_msg_invalidname"
    const val CONCIERGE_INVALID_PHONE = "Label_wdaa_concierge_msg_invalidphone"

    // endregion

    // region Points of interest
    const val NEAR = "Label_wdaa_near"
    const val DISTANCE = "Label_wdaa_distance"
    const val FREE = "Label_wdaa_free"
    const val DISCOUNT = "Label_wdaa_discount"
    const val FAVORITES = "Label_wdaa_favorites"
    const val OPEN = "Label_wdaa_open"
    const val NEARBY = "Label_wdaa_nearby"
    /**
     * BOOK requests the request_book entry, so its text is shared with no other constant here
     * despite the short name.
     */
    const val BOOK = "Label_wdaa_request_book"
    const val GET_DIRECTIONS = "Label_wdaa_get_directions"
    const val CALL_RECEPTION = "label_wdaa_call_reception"
    const val ZALLETRA_PHONE_INTERNAL = "Label_wdaa_phone_zalletra_phone_internal"
    /**
     * PHONE_WEAK_INTERNET is a bare key with no Label_wdaa_ prefix, unlike the phone keys around
     * it.
     */
    const val PHONE_WEAK_INTERNET = "phone_weak_internet"
    const val CALL_LOG_EMPTY = "Label_wdaa_call_log_empty"
    const val PHONE_LOG = "Label_wdaa_phone_log"
    const val PHONE_INTERNAL = "Label_wdaa_phone_internal"
    const val PHONE_EXTERNAL = "Label_wdaa_phone_external"
    // endregion

    // region Home
    const val CHANGE_MEMBER = "Label_wdaa_home_change_member"
    const val WEATHER = "Label_wdaa_weather"
    const val SIGN_OUT = "label_wdaa_sign_out"
    const val SIGN_OUT_CONFIRM = "label_wdaa_sign_out_confirm"
    const val AUGMENTED_REALITY = "Label_wdaa_augmented_reality"
    const val AR_HI = "ar_hi"
    const val APPS = "label_wdaa_apps"
    const val APPS_LOADING = "label_wdaa_more_apps"
    /**
     * CONTENTS requests Label_wdaa_content, singular. SHOULD_UPDATE in the updater region requests
     * Label_wdaa_contents. The two differ only by the final s, so check the exact string before
     * reusing either.
     */
    const val CONTENTS = "Label_wdaa_content"
    const val ROUTES = "Label_wdaa_routes"
    const val POI = "Label_wdaa_poi"
    // endregion

    // region PhoneLock
    const val CHOOSE_PIN_CODE = "label_wdaa_choose_a_pin"
    /**
     * COUNTRY requests label_wdaa_country, while FORM_COUNTRY below requests Label_wdaa_country.
     * The strings differ only in the case of the first letter.
     */
    const val COUNTRY = "label_wdaa_country"
    const val CONTINUE = "label_wdaa_continue"
    // endregion

    // region Popup Switch Member
    const val CHOOSE_A_MEMBER = "Label_wdaa_settings_chooseamember"
    const val POPUP_SWITCH_MEMBER = "Label_wdaa_popup_switch_group_member"
    // endregion

    // region Contacts
    const val CONTACTS = "Label_wdaa_contacts"
    /**
     * PHONE requests Label_wdaa_tel, the same string as BOOKING_TEL. Both constants therefore show
     * one shared text, and changing either string splits them into separate entries.
     */
    const val PHONE = "Label_wdaa_tel"
    /**
     * The gp_ and gp_ph_ strings in this region have no Label_wdaa_ prefix, while
     * PHONE_CANT_CALL_THIS_GP, PHONE_CANT_CALL_YOURSELF and the call-time keys do. Each one's
     * string must be kept exactly as it is.
     */
    const val MISSED_CALL_FROM = "gp_missed_call_from"
    const val PHONE_SELECT_COUNTRY_CODE = "gp_ph_select_country_code"
    const val GO = "Label_wdaa_Go"
    const val PHONE_INVALID_COUNTRY = "gp_ph_invalid_country"
    const val PHONE_INVALID_NUMBER = "gp_ph_invalid_number"
    const val PHONE_ENTER_GP_NUMBER = "gp_ph_enter_gp_number"
    const val PHONE_CANT_CALL_THIS_GP = "Label_wdaa_cant_call_this_gp"
    const val PHONE_CANT_CALL_YOURSELF = "Label_wdaa_cant_call_yourself"
    const val PHONE_ENTER_NUMBER = "gp_ph_enter_number"
    const val PHONE_CONFIRM_CALL_TO_COUNTRY = "gp_ph_confirm_call_to_country"
    const val PHONE_CONFIRM_CALL_CALL = "gp_ph_confirm_call_call"
    const val PHONE_CONFIRM_CALL_INVALID_NUMBER = "gp_ph_confirm_call_invalid_number"
    const val PHONE_CONFIRM_CALL_FIX = "gp_ph_confirm_call_fix"
    const val REMAINING_CALL_TIME = "Label_wdaa_remaining_call_time"
    /**
     * REMAINING_CALL_TIME_VALUE differs from REMAINING_CALL_TIME only by gp_ in its string. The
     * two are kept as separate entries.
     */
    const val REMAINING_CALL_TIME_VALUE = "Label_wdaa_gp_remaining_call_time"
    const val PHONE_CALL_NOT_POSSIBLE = "Label_wdaa_call_not_possible"
    /**
     * CONFIRM_CALL requests Label_wdaa_gp_confirm_call. It is distinct from the
     * PHONE_CONFIRM_CALL_ keys above, which use the gp_ph_confirm_call_ stem.
     */
    const val CONFIRM_CALL = "Label_wdaa_gp_confirm_call"
    const val CANCEL = "Label_wdaa_cancel"
    // endregion

    // region Booking/Requests
    const val REQUEST_FAILED = "Label_wdaa_request_failed"
    const val REQUEST_FAILED_TITLE = "Label_wdaa_request_failed_title"
    const val REQUEST_SENT = "Label_wdaa_request_sent"
    /**
     * The FORM_ names don't predict their strings. FORM_PICKUP_DATE is
     * Label_wdaa_request_pick_up_date, while FORM_PICKUP_ADDRESS is Label_wdaa_pickup_address,
     * with no request_ and pickup written as one word.
     */
    const val FORM_PICKUP_DATE = "Label_wdaa_request_pick_up_date"
    const val FORM_PICKUP_ADDRESS = "Label_wdaa_pickup_address"
    const val FORM_DELIVERY_HOUR = "Label_wdaa_request_delivery_hour"
    const val FORM_TYPE_CAR = "Label_wdaa_request_type_car"
    const val FORM_DROPOFF_DATE = "Label_wdaa_request_drop_off_date"
    const val FORM_DROPOFF_ADDRESS = "Label_wdaa_dropoff_address"
    const val FORM_ARRIVAL_DATE = "Label_wdaa_arrival_date"
    const val FORM_TRANSPORT_NUM = "Label_wdaa_transport_num"
    const val FORM_AIRLINE = "Label_wdaa_form_airline"
    const val FORM_DEPARTURE_DATE = "Label_wdaa_departure_date"
    const val FORM_DEPARTURE_TIME = "Label_wdaa_departure_time"
    const val FORM_NUMBER_PERSONS = "Label_wdaa_form_number_persons"
    const val FORM_AGENT = "Label_wdaa_agent"
    const val FORM_ADDRESS = "Label_wdaa_address"
    const val FORM_COMPANY_NAME = "Label_wdaa_company_name"
    /**
     * This string starts with a capital L, so it is a different key from COUNTRY in the PhoneLock
     * region.
     */
    const val FORM_COUNTRY = "Label_wdaa_country"
    const val FORM_LUGGAGE = "Label_wdaa_form_luggage"
    const val FORM_QUANTITY = "Label_wdaa_quantity"
    const val FORM_LUGGAGE_QTY = "Label_wdaa_luggage_qty"
    const val FORM_ACTIVITY = "Label_wdaa_request_activity"
    const val FORM_DESCRIPTION = "Label_wdaa_form_description"
    const val FORM_DATE = "Label_wdaa_form_date"
    const val FORM_NUMBER_GUESTS = "Label_wdaa_guests"
    const val FORM_NUMBER_SEATS = "Label_wdaa_number_seats"
    const val FORM_HOUR_730_830 = "Label_wdaa_form_hour_730_830"
    const val FORM_CHECKIN_DATE = "Label_wdaa_form_checkin_date"
    const val FORM_CHECKOUT_DATE = "Label_wdaa_form_checkout_date"
    const val FORM_PROPERTY_APARTMENT = "Label_wdaa_request_property_apartment"
    const val FORM_ROOM_NUMBER = "Label_wdaa_form_room_number"
    const val FORM_CITY = "Label_wdaa_city"
    const val FORM_HOUR = "Label_wdaa_form_hour"
    const val FORM_START_DATE = "Label_wdaa_form_start_date"
    const val FORM_END_DATE = "Label_wdaa_form_end_date"
    const val FORM_RESERVATION_ID = "Label_wdaa_form_reservation_id"
    const val FORM_FIRST_NAME = "Label_wdaa_first_name"
    const val FORM_LAST_NAME = "Label_wdaa_last_name"
    const val FORM_EMAIL = "Label_wdaa_form_email"
    const val FORM_PHONE_NUMBER = "Label_wdaa_form_phone_number"
    const val FORM_CITY_RESIDENCE = "Label_wdaa_city_residence"
    const val FORM_COUNTRY_RESIDENCE = "Label_wdaa_country_residence"
    const val FORM_PLACE_OF_RESIDENCE = "Label_wdaa_form_place_of_residence"
    const val FORM_TRANSFER_DETAILS = "Label_wdaa_transfer_details"
    const val FORM_BIRTH_DATE = "Label_wdaa_birth_date"
    const val FORM_SPECIAL_REQUESTS = "Label_wdaa_special_requests"
    const val FORM_FOOD = "Label_wdaa_form_food"
    const val FORM_DRINKS = "Label_wdaa_form_drinks"
    const val FORM_ALLERGIES = "Label_wdaa_form_allergies"
    const val FORM_ALLERGIES_OBS = "Label_wdaa_form_allergies_other_observations"
    const val FORM_DIETARY_CONCERNS = "Label_wdaa_dietary_concerns"
    const val FORM_SALUTATION = "Label_wdaa_salutation"
    const val FORM_SURNAME = "Label_wdaa_surname"
    const val FORM_MOBILE_NUMBER = "Label_wdaa_mobile"
    const val FORM_EMAIL_CONFIRMATION = "Label_wdaa_email_confirmation"
    const val FORM_ISSUING_COUNTRY = "Label_wdaa_form_issuing_country"
    const val FORM_NATIONALITY = "Label_wdaa_form_nationality"
    const val FORM_CIVIL_ID = "Label_wdaa_form_civil_id"
    const val FORM_PASSPORTS = "Label_wdaa_passports"
    const val FORM_DOCUMENT_TYPE = "Label_wdaa_form_document_type"
    const val FORM_DOCUMENT_NUMBER = "Label_wdaa_form_document_number"

    const val INCOMING_CALL = "Label_wdaa_incoming_call"
    const val EXTRAS = "Label_wdaa_extras"
    /**
     * OBSERVATIONS requests label_observations, without the wdaa part that the other keys in this
     * region carry.
     */
    const val OBSERVATIONS = "label_observations"
    const val FORM_YOUR_SPECIAL_OCASION = "Label_wdaa_form_your_special_ocasion"

    const val SUBMIT = "Label_wdaa_submit"
    const val FORM_APARTMENT = "Label_wdaa_request_apartment"
    const val FORM_BLOG = "Label_wdaa_blog"
    const val FORM_REVIEW = "Label_wdaa_review"
    const val FORM_ADDITIONAL_OBS = "Label_wdaa_additional_obs"
    const val FORM_PROPERTY = "Label_wdaa_property"
    const val FORM_SUITE = "Label_wdaa_suite"
    const val FORM_PHONE_INTL_PREFIX = "Label_wdaa_phone_intl_prefix"
    const val FORM_EGGS = "Label_wdaa_form_eggs"
    const val FORM_PROMO_CODE = "Label_wdaa_promo_code"
    const val FORM_LUNCH_DINNER_TIME = "Label_wdaa_lunch_dinner_time"
    const val FORM_NAME = "Label_wdaa_form_name"
    const val FORM_MESSAGE = "Label_wdaa_request_message"
    const val REQUIRED_FIELDS = "label_wdaa_required_fields"

    const val REQUESTS_TAB = "Label_wdaa_requests_tab"
    const val REQUESTS_TITLE = "Label_wdaa_requests_title"
    const val COMPLETED = "Label_wdaa_completed"
    const val CANCELED = "Label_wdaa_canceled"
    const val UNAVAILABLE = "Label_wdaa_unvailable"
    const val REQUEST_ACCOMPLISHED = "Label_wdaa_request_accomplished"
    const val BOOKING_HEADER = "Label_wdaa_booking_header"
    const val CONTENT_ALL = "Label_wdaa_contents_all"
    const val CONTENT_TOP = "Label_wdaa_contents_top"
    const val BOOKING_DESTINATION = "Label_wdaa_booking_destination"
    const val BOOKING_START_DATE = "Label_wdaa_start_date"
    const val BOOKING_END_DATE = "Label_wdaa_end_date"
    /**
     * This constant shares its string with PHONE in the contacts region, so both always resolve to
     * the same entry.
     */
    const val BOOKING_TEL = "Label_wdaa_tel"
    const val BOOKING_PAX = "Label_wdaa_pax"
    const val BOOKING_REQUEST = "Label_wdaa_request"
    const val MY_PLACES = "Label_wdaa_my_places"

    // endregion

    // region Onboarding checkin
    const val CHAT_WITH_CLARICE = "Label_wdaa_chat_with_Clarice"
    const val JUST_CHAT_WITH_CLARICE = "Label_wdaa_just_chat_with_clarice"
    const val JUST_TELL_CLARICE = "Label_wdaa_just_tell_clarice"
    const val HELP_BOOK = "Label_wdaa_help_book"
    /**
     * This string uses mixed-case words rather than underscores after the prefix, and it must be
     * requested exactly as written.
     */
    const val RATE_ON_APP_STORE = "Label_wdaa_RateUsOnTheAppStore"
    // endregion

    // region Content
    const val SPONSORED = "Label_wdaa_sponsored"
    const val LINKS_CRITICS = "Label_wdaa_links_critics"
    const val NO_CONTENTS_AVAILABLE = "Label_wdaa_no_contents_available"
    const val CONTENTS_NUMBER_PLACES = "Label_wdaa_contents_numberplaces"
    // endregion

    // region Maps
    const val MAP = "Label_wdaa_map"
    const val LIST = "Label_wdaa_list"
    const val SUGGESTIONS_NEAR = "Label_wdaa_suggestions_near"
    /**
     * SELECT_POINT requests the change_route_point entry, not one named after selecting.
     */
    const val SELECT_POINT = "Label_wdaa_change_route_point"
    // endregion

    // region Map
    const val GET_STARTED = "Label_wdaa_get_started"
    const val SELECT_LOCATION = "Label_wdaa_select_location"
    const val LOCATING = "Label_wdaa_locating"
    // endregion

    // region MyPlaces
    const val CURRENT_PLACE = "Label_wdaa_current_place"
    const val DESTINATION_NOT_ON_THE_LIST = "Label_wdaa_destination_not_on_the_list"
    // endregion

    // region Modify Points
    const val NEW_POINT = "Label_wdaa_new_point_of_interest"
    const val SAVE_POINT = "Label_wdaa_save_point"
    const val NEW_POINT_NEEDS_NAME = "Label_wdaa_new_point_needs_name"
    const val INSERT_TITLE = "Label_wdaa_insert_title"
    // endregion

    // region Language
    const val LANGUAGE = "Label_wdaa_language"
    const val SELECT_LANGUAGE = "Label_wdaa_select_language"
    // endregion

    // region Files
    const val UPDATE_CONTENT = "Label_wdaa_update_content"
    const val DOWNLOADING_PICTURES = "Label_wdaa_downloading_pictures"
    const val DOWNLOAD_ROUTE_AUDIOS = "Label_wdaa_download_route_audios"
    /**
     * DOWNLOAD_ROUTE_AUDIOS requests download_route_audios, but this progress key drops route and
     * requests downloading_audios.
     */
    const val DOWNLOADING_ROUTE_AUDIOS = "Label_wdaa_downloading_audios"
    const val UPDATE_ALL = "Label_wdaa_update_all"
    // endregion

    // region Invites
    const val UPDATE = "Label_wdaa_update"
    const val SAVE = "Label_wdaa_save"
    /**
     * START and TRY_AGAIN are in the invites region, yet their strings carry game_, so they point
     * at the game entries.
     */
    const val START = "Label_wdaa_game_start"
    const val TRY_AGAIN = "Label_wdaa_game_try_again"
    // endregion

    // region Consent
    const val GDPR_TITLE = "gdpr_title"
    /**
     * GDPR_URL holds a lookup key, not an address. The address comes from whatever text is stored
     * under this key.
     */
    const val GDPR_URL = "gdpr_url"
    const val READ_OUR_POLICY = "read_our_policy"
    const val REJECT_POLICY = "reject_policy"
    const val BACK_FROM_POLICY = "back_from_policy"
    const val POLICY_REJECTED_MSG = "policy_rejected_msg"
    const val POLICY_REJECTED_REVIEW = "policy_rejected_review"
    // endregion

    // region Tutorial

    const val TUTORIAL = "Label_wdaa_tutorial"
    // endregion

    // region PIN Redefinition
    const val NEW_PIN = "Label_wdaa_settings_insertnewpin"
    const val CHOOSE_A_PARTNER = "Label_wdaa_choose_a_partner"
    const val CHANGE_PARTNER = "Label_wdaa_change_partner"
    const val SELECT_PROFILE_AND_CITY = "Label_wdaa_select_profile_and_city"
    // endregion

    // region Updater
    const val UPDATE_NOT_COMPLETED = "update_uncompleted"
    const val UPDATING_CONTENTS = "Label_wdaa_updating_contents"
    /**
     * SHOULD_UPDATE requests Label_wdaa_contents, the plural sibling of the CONTENTS key in the
     * Home region.
     */
    const val SHOULD_UPDATE = "Label_wdaa_contents"
    const val MUST_UPDATE = "Label_wdaa_must_update_contents"
    /**
     * DOWNLOAD requests update_now, so its text belongs to the updater flow rather than to the
     * file downloads above.
     */
    const val DOWNLOAD = "Label_wdaa_update_now"
    // endregion

    // region Settings
    const val CHANGE = "Label_wdaa_settings_change"
    const val PROJECTS = "Label_wdaa_projects"
    const val TOTAL = "Label_wdaa_total"
    const val AGENDA = "Label_wdaa_agenda"
    const val FILTER = "Label_wdaa_filter"
    /**
     * UNIT requests the plural units. IMPERIAL and METRIC below are the two choices shown under
     * it.
     */
    const val UNIT = "Label_wdaa_units"
    const val IMPERIAL = "Label_wdaa_imperial"
    const val METRIC = "Label_wdaa_metric"
    const val INSTALLATIONS = "Label_wdaa_instalations"
    // endregion

    // region Favorites
    const val NO_FAVORITES = "Label_wdaa_no_favorites"
    // endregion

    // region About Us
    const val ABOUT_US = "Label_wdaa_about_us"
    const val EDIT = "edit"
    const val SELECT_MEMBER = "Label_wdaa_select_member"
    const val WELCOME_PERSON = "Label_wdaa_welcome_person"
    /**
     * INQUIRY_POPUP requests the feedback_popup entry with a lowercase l, so it shares a naming
     * pattern with FEEDBACK rather than with RESPOND_INQUIRY.
     */
    const val INQUIRY_POPUP = "label_wdaa_feedback_popup"

    //endregion

    //region routes
    const val EXPERIENCES = "Label_wdaa_experiences"
    /**
     * ROUTES_HI requests routes_screen. It is separate from ROUTES (Label_wdaa_routes) and from
     * the bare route key.
     */
    const val ROUTES_HI = "Label_wdaa_routes_screen"

    //endregion

    // Hands the shared keys over to the route core library.
    @JvmStatic
    fun spread() {
        // Each assignment writes a constant string into a static field of the route core library,
        // so calling spread again just stores the same three values. @JvmStatic lets Java code
        // call AppTranslationKeys.spread() directly. The AppTranslationKeys. qualifier makes the
        // source of each value explicit where the target field has the same name.
        RouteCoreHelper.YES = AppTranslationKeys.YES
        RouteCoreHelper.NO = AppTranslationKeys.NO
        // Utils is the class imported from pt.beware.RouteCore. Only NO_INTERNET goes there, while
        // YES and NO go to RouteCoreHelper. Other keys in this object are not passed to that
        // library here.
        Utils.NO_INTERNET = AppTranslationKeys.NO_INTERNET
    }
}
