/*
 * Gathers, as compile-time constants, the string keys, file names, date patterns and numeric
 * limits used across the concierge code. Every place that writes or reads a value under one of
 * these names then uses the same spelling.
 */
package com.zalletra.concierge.utils

/** Concierge constants */
object Constants {

    const val SCREEN_ID = "SCREEN_ID"
    const val SCREEN_VIEW_ID = "VIEW_ID"
    const val CUSTOM_SCREEN = "CUSTOM_SCREEN"
    const val PARCELABLE = "parcel"
    const val IS_NEARBY = "is_nearby"

    const val CONCIERGE_STATE = "Concierge_State"
    const val URL = "url"

    const val LOCATION_ID = "locationID"
    const val IS_PARTNER = "is_partner"

    /**
     * No unit is given here, unlike the millisecond constant below. Check the callers before
     * changing it.
     */
    const val REPEAT_TIME = 10000
    const val REPEAT_TIME_SERVICE_MILLIS = 1*60*1000L // 1 min
    const val BLURRED_CITY_IMAGE_KEY = "blurred_city_image"
    const val GROUP_MULTIMEDIA = "GROUP_MULTIMEDIA"
    const val GROUP_BG_COLOR = "GROUP_BG_COLOR"
    const val GROUP_FG_COLOR = "GROUP_FG_COLOR"
    const val GROUP_LOGO = "GROUP_LOGO"

    /**
     * The string differs from the constant's name. Anything that matches the key must use the
     * constant, not a literal guessed from the name.
     */
    const val POPULATED = "welcome_msg_set"
    const val IMAGE_RES_ID = "image_res_id"
    const val CONTENT_TYPE = "content_type"
    const val CONTENT_ID = "content_id"
    const val APP_ID = "app_id"
    const val AREA_ID = "area_id"
    const val SPLASHSCREEN_IMAGE_FN = "splashscreen_image.png"
    const val CID = "cid"
    const val UUID = "uuid"

    const val MESSAGES_LIMIT = 20
    /**
     * The pattern has millisecond precision and no zone field, so the time zone comes from
     * whatever formatter applies it.
     */
    const val DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS"
    const val DELETE_DATA = "delete_data"

    const val PHONE_NUMBER = "PHONE_NUMBER"
    const val DOWNLOAD_ALL = "download_all"

    /**
     * Keeps only the calendar date and drops the time of day.
     */
    const val DATE_ONLY_PATTERN = "yyyy-MM-dd"
    const val CONTENT_LEVELS = "content_levels"

    const val CUSERCODE = "cusercode"
    const val CUSERNAME = "cusername"

    const val SELECTED_CATEGORY = "selected_category"
    const val SELECTED_CATEGORY_EVENTS = "selected_category_events"

    const val CURRENT_SELECTED_LOCATION = "current_selected_location"
    const val SELECTED_LOCATION_MENU_POS = "selected_location_menu_pos"
    /**
     * The two keys are spelled differently ("choose" and "chose"). Changing either value stops
     * matching data written under the old string.
     */
    const val HAS_CHOSE_ENTITY = "has_choose_entity"
    const val HAS_CHOSE_MEMBER = "has_chose_member"
    const val ENTITY = "entity"
    const val TIMEZONE_NAME = "timezone_name"
    const val MOBILE_APP_ID = "mobile_app_id"
    const val ORIGINAL_ENTITY_ID = "original_entity_id"
    const val ORIGINAL_APP_ID = "original_app_id"

    /**
     * Shares the "has_choose" spelling with HAS_CHOSE_ENTITY even though the constant name says
     * CHOSEN.
     */
    const val HAS_CHOSEN_LOCATION = "has_choose_location"
    const val HAS_LOCAL_EXPERT = "has_local_expert"

    const val ROOM_NUMBER = "room_number"
    const val EMAIL = "email"
    const val PIN = "pin"

    const val SELECTION = "selection"
    const val TEXT = "txt"
    const val SKIP = "skip"
    const val MANDATORY = "mandatory"
    const val TRIP_PROFILE_ID = "trip_profile_id"

    const val BASE_MULTIMEDIA_URL = "base_multimedia_url"

    const val SIMPLE = "simple"
}
