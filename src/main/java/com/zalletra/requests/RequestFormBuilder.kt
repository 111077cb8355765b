/*
 * Builds the Form that the requests screen shows for a given FormType: createForm picks a field
 * list for the type and wraps it with the caller's submit label. Most branches put a shared name,
 * phone and email trio first, then add a few fields specific to the type. The profile,
 * apartment-booking, detailed check-in, detailed table, private-event and SEF forms each spell out
 * their own complete list instead. Fields that identify the guest are prefilled from Registry at
 * the moment the form is built. The private one-field builders return the same FormField values
 * that createForm writes inline, and the EXTERNAL_URL type has no field list, so createForm throws
 * for it.
 */
package com.zalletra.requests

import com.zalletra.R
import com.zalletra.common.Registry
import com.zalletra.concierge.utils.ConciergeUtils
import com.zalletra.requests.RequestsFormFragment.FormType

/**
 * Holds no state of its own. Every value comes from arguments, literals, Registry and
 * ConciergeUtils, so one instance can build any number of forms. Two calls with the same type give
 * matching lists only if Registry and ConciergeUtils return the same values on both calls.
 */
class RequestFormBuilder {

    companion object {
        /**
         * Set to the string RequestFormBuilder, the simple name of this class, taken once from the
         * class reference when the companion object is initialised.
         */
        val TAG = RequestFormBuilder::class.java.simpleName
    }

    /**
     * Builds a NAME field prefilled from Registry.conciergeUserName; with required left at true it
     * matches the first entry of basicFields. Registry is read when this runs, so the prefill is
     * whatever Registry holds at that moment. createForm writes its FormField values inline rather
     * than calling these builders, so a change here does not reach the inline copies in
     * createForm.
     */
    private fun name(required: Boolean = true): FormField =
        FormField(
            type = FormFieldType.NAME,
            labelKey = "Label_wdaa_form_name",
            required = required,
            defaultValue = Registry.conciergeUserName,
            iconRes = R.drawable.ic_field_name
        )

    /**
     * Builds an EMAIL field prefilled from Registry.email; with required = true it matches the
     * email entry of basicFields. The profile branches instead make email required only when
     * Registry.email is non-null; this builder gives the same field if that test is passed in as
     * the required argument.
     */
    private fun email(required: Boolean = true): FormField =
        FormField(
            type = FormFieldType.EMAIL,
            labelKey = "Label_wdaa_form_email",
            required = required,
            defaultValue = Registry.email,
            iconRes = R.drawable.ic_field_email
        )

    /**
     * Takes labelKey as a parameter, so the same prefilled PHONE field can carry another caption.
     * For example, phone(required = false, labelKey = "Label_wdaa_mobile") produces the same
     * values as the mobile entry of the SEF list.
     */
    private fun phone(
        required: Boolean = true,
        labelKey: String = "Label_wdaa_form_phone_number"
    ): FormField = FormField(
        type = FormFieldType.PHONE,
        labelKey = labelKey,
        required = required,
        defaultValue = Registry.phoneNumber,
        iconRes = R.drawable.ic_field_phone
    )

    /**
     * Builds a ROOM_NUMBER field prefilled from Registry.roomNumber. The labelKey parameter covers
     * the apartment captions too: roomNumber(labelKey = "Label_wdaa_request_apartment") gives the
     * same values as apartment().
     */
    private fun roomNumber(
        required: Boolean = true,
        labelKey: String = "Label_wdaa_form_room_number"
    ): FormField = FormField(
        type = FormFieldType.ROOM_NUMBER,
        labelKey = labelKey,
        required = required,
        defaultValue = Registry.roomNumber,
        iconRes = R.drawable.ic_field_key
    )

    /**
     * Same type, prefill, icon and required default as roomNumber; only the label key differs.
     * Both prefill from Registry.roomNumber whichever caption is shown.
     */
    private fun apartment(required: Boolean = true): FormField = FormField(
        type = FormFieldType.ROOM_NUMBER,
        labelKey = "Label_wdaa_request_apartment",
        required = required,
        defaultValue = Registry.roomNumber,
        iconRes = R.drawable.ic_field_key
    )

    /**
     * A third caption for the ROOM_NUMBER field, also prefilled from Registry.roomNumber. It
     * matches the second entry of the BOOKING_APTM list.
     */
    private fun propertyAndRoom(required: Boolean = true): FormField = FormField(
        type = FormFieldType.ROOM_NUMBER,
        labelKey = "Label_wdaa_request_property_apartment",
        required = required,
        defaultValue = Registry.roomNumber,
        iconRes = R.drawable.ic_field_key
    )

    /**
     * Builds a NUMBER field for the party size and passes no defaultValue, so its prefill is
     * whatever FormField uses by default. The labelKey parameter lets the same field carry another
     * caption.
     */
    private fun pax(
        required: Boolean = true,
        labelKey: String = "Label_wdaa_form_number_persons"
    ): FormField = FormField(
        type = FormFieldType.NUMBER,
        labelKey = labelKey,
        required = required,
        iconRes = R.drawable.ic_field_pax
    )

    /**
     * Builds a free TEXT field, required by default. It matches the activity entry that
     * BOOKING_TOURS_ACTIVITIES_SELECTION uses in place of an hour.
     */
    private fun activity(required: Boolean = true): FormField = FormField(
        type = FormFieldType.TEXT,
        labelKey = "Label_wdaa_request_activity",
        required = required,
        iconRes = R.drawable.ic_field_outdoor
    )

    /**
     * A TIME field like hour(), but with the delivery caption, as in ROOM_SERVICE_SELECTION. The
     * two share a field type, so only labelKey tells them apart.
     */
    private fun deliveryHour(required: Boolean = true): FormField = FormField(
        type = FormFieldType.TIME,
        labelKey = "Label_wdaa_request_delivery_hour",
        required = required,
        iconRes = R.drawable.ic_field_time
    )

    /**
     * A DATE field for a single day, a different FormFieldType from the START_DATE/END_DATE pairs
     * and from ANY_DATE. Which dates each type accepts is decided outside this class; here only
     * the type is set.
     */
    private fun date(required: Boolean = true): FormField = FormField(
        type = FormFieldType.DATE,
        labelKey = "Label_wdaa_form_date",
        required = required,
        iconRes = R.drawable.ic_field_date
    )

    /**
     * Builds a START_DATE field. BOOKING_ACCOMODATION pairs it with endDate, and both are required
     * there.
     */
    private fun startDate(required: Boolean = true): FormField = FormField(
        type = FormFieldType.START_DATE,
        labelKey = "Label_wdaa_form_start_date",
        required = required,
        iconRes = R.drawable.ic_field_date
    )

    /**
     * The END_DATE partner of startDate. This builder only sets the type; it does not check that
     * the end comes after the start.
     */
    private fun endDate(required: Boolean = true): FormField = FormField(
        type = FormFieldType.END_DATE,
        labelKey = "Label_wdaa_form_end_date",
        required = required,
        iconRes = R.drawable.ic_field_date
    )

    /**
     * labelKey comes before required here, the reverse of phone, roomNumber, pax and description,
     * so hour(false) does not compile; use named arguments. The TIME entry of
     * GEN_DATE_TIMEPREDEFINED_APTM equals hour(labelKey = "Label_wdaa_form_hour_730_830").
     */
    private fun hour(
        labelKey: String = "Label_wdaa_form_hour",
        required: Boolean = true
    ): FormField = FormField(
        type = FormFieldType.TIME,
        labelKey = labelKey,
        required = required,
        iconRes = R.drawable.ic_field_time
    )

    /**
     * A TEXT field with the plane icon, required by default. It matches the first entry after
     * basicFields in LOST_DELAYED_LUGGAGE.
     */
    private fun airline(required: Boolean = true): FormField = FormField(
        type = FormFieldType.TEXT,
        labelKey = "Label_wdaa_form_airline",
        required = required,
        iconRes = R.drawable.ic_field_plane
    )

    /**
     * A free-text luggage field. luggageQty is a separate NUMBER field with its own caption, so
     * the two are not interchangeable.
     */
    private fun luggage(required: Boolean = true): FormField = FormField(
        type = FormFieldType.TEXT,
        labelKey = "Label_wdaa_form_luggage",
        required = required,
        iconRes = R.drawable.ic_field_luggage
    )

    /**
     * A TEXT field with the card icon, required by default. It matches the first field after
     * basicFields in CHECKIN.
     */
    private fun civilId(required: Boolean = true): FormField = FormField(
        type = FormFieldType.TEXT,
        labelKey = "Label_wdaa_form_civil_id",
        required = required,
        iconRes = R.drawable.ic_field_card
    )

    /**
     * A TEXT field for the kind of car, required by default, as RENT_A_CAR inlines it.
     */
    private fun carType(required: Boolean = true): FormField = FormField(
        type = FormFieldType.TEXT,
        labelKey = "Label_wdaa_request_type_car",
        required = required,
        iconRes = R.drawable.ic_field_car
    )

    /**
     * Typed START_DATE like startDate but with the pick-up caption. RENT_A_CAR pairs it with
     * dropOffDate.
     */
    private fun pickupDate(required: Boolean = true): FormField = FormField(
        type = FormFieldType.START_DATE,
        labelKey = "Label_wdaa_request_pick_up_date",
        required = required,
        iconRes = R.drawable.ic_field_date
    )

    /**
     * The END_DATE partner of pickupDate, required by default.
     */
    private fun dropOffDate(required: Boolean = true): FormField = FormField(
        type = FormFieldType.END_DATE,
        labelKey = "Label_wdaa_request_drop_off_date",
        required = required,
        iconRes = R.drawable.ic_field_date
    )

    /**
     * Unlike most builders here, required defaults to false. GENERIC and GENERIC_APTM inline this
     * field with required = true, which description(required = true) reproduces. labelKey lets the
     * same LONG_TEXT field take another caption.
     */
    private fun description(
        required: Boolean = false,
        labelKey: String = "Label_wdaa_form_description"
    ): FormField = FormField(
        type = FormFieldType.LONG_TEXT,
        labelKey = labelKey,
        required = required,
        iconRes = R.drawable.ic_field_description
    )

    /**
     * An optional LONG_TEXT field with the message caption, as ENQUIRE and ENQUIRE_SELECTION
     * inline it.
     */
    private fun message(required: Boolean = false): FormField = FormField(
        type = FormFieldType.LONG_TEXT,
        labelKey = "Label_wdaa_request_message",
        required = required,
        iconRes = R.drawable.ic_field_description
    )

    /**
     * An optional LONG_TEXT field. It matches the last entry of TRANSFER_PROMO_CODE.
     */
    private fun additionalObs(required: Boolean = false): FormField = FormField(
        type = FormFieldType.LONG_TEXT,
        labelKey = "Label_wdaa_additional_obs",
        required = required,
        iconRes = R.drawable.ic_field_description
    )

    /**
     * Its key starts with lower-case label_, unlike the other keys in this class. The key is
     * passed to FormField exactly as written, case included. TRANSFER_SERVICE_PICKNDROP inlines
     * the same key.
     */
    private fun observations(required: Boolean = false): FormField = FormField(
        type = FormFieldType.LONG_TEXT,
        labelKey = "label_observations",
        required = required,
        iconRes = R.drawable.ic_field_description
    )

    /**
     * NAME-typed like name(), but it has no Registry prefill and leaves required to FormField's
     * default. The detailed table and private-event lists use the first-name and last-name pair
     * instead of the single name field.
     */
    private fun firstName(labelKey: String = "Label_wdaa_first_name"): FormField = FormField(
        type = FormFieldType.NAME,
        labelKey = labelKey,
        iconRes = R.drawable.ic_field_name
    )

    /**
     * The second half of the split name, with the same type and icon as firstName and likewise no
     * prefill.
     */
    private fun lastName(labelKey: String = "Label_wdaa_last_name"): FormField = FormField(
        type = FormFieldType.NAME,
        labelKey = labelKey,
        iconRes = R.drawable.ic_field_name
    )

    /**
     * A plain TEXT field with the general icon. required is left to FormField's default.
     */
    private fun salutation(): FormField = FormField(
        type = FormFieldType.TEXT,
        labelKey = "Label_wdaa_salutation",
        iconRes = R.drawable.ic_field_general
    )

    /**
     * The only URL-typed field in this class, marked explicitly optional.
     */
    private fun blog(): FormField = FormField(
        type = FormFieldType.URL,
        labelKey = "Label_wdaa_blog",
        required = false,
        iconRes = R.drawable.ic_field_general
    )

    /**
     * Uses ANY_DATE rather than DATE. The birth-date entries in BOOKING_TABLE_DETAILED and SEF use
     * the same type.
     */
    private fun birthDate(): FormField = FormField(
        type = FormFieldType.ANY_DATE,
        labelKey = "Label_wdaa_birth_date",
        iconRes = R.drawable.ic_field_birth
    )

    /**
     * A TEXT field with the address icon and no prefill. It is distinct by key and icon from the
     * plain city field.
     */
    private fun cityResidence(): FormField = FormField(
        type = FormFieldType.TEXT,
        labelKey = "Label_wdaa_city_residence",
        iconRes = R.drawable.ic_field_address
    )

    /**
     * A TEXT field for the country of residence. It shares the country icon with country(),
     * phoneIntPrefix and issuingCountry.
     */
    private fun countryResidence(): FormField = FormField(
        type = FormFieldType.TEXT,
        labelKey = "Label_wdaa_country_residence",
        iconRes = R.drawable.ic_field_country
    )

    /**
     * A separate TEXT field for the international dialling prefix, with no prefill. In the
     * detailed table and private-event lists it comes just before the PHONE field.
     */
    private fun phoneIntPrefix(): FormField = FormField(
        type = FormFieldType.TEXT,
        labelKey = "Label_wdaa_phone_intl_prefix",
        iconRes = R.drawable.ic_field_country
    )

    /**
     * An optional LONG_TEXT field with the allergies icon, found only in BOOKING_TABLE_DETAILED.
     */
    private fun dietaryConcerns(): FormField = FormField(
        type = FormFieldType.LONG_TEXT,
        labelKey = "Label_wdaa_dietary_concerns",
        required = false,
        iconRes = R.drawable.ic_field_allergies
    )

    /**
     * An optional LONG_TEXT field with the general icon. It closes the detailed table,
     * private-event, BREAKFAST_NMEALS_NROOM and GEN_*_APTM lists.
     */
    private fun specialRequests(): FormField = FormField(
        type = FormFieldType.LONG_TEXT,
        labelKey = "Label_wdaa_special_requests",
        required = false,
        iconRes = R.drawable.ic_field_general
    )

    /**
     * An optional NUMBER field with its own caption and icon, kept separate from pax; ORDER and
     * BOOKING_APTM inline it.
     */
    private fun quantity(): FormField = FormField(
        type = FormFieldType.NUMBER,
        labelKey = "Label_wdaa_quantity",
        required = false,
        iconRes = R.drawable.ic_field_quantity
    )

    /**
     * This builder and the seven below it match, in order, the CHECKIN_DETAILED entries from
     * address to transfer details, without the email and phone entries in between. None of them
     * passes required, so all follow FormField's default.
     */
    private fun address(): FormField = FormField(
        type = FormFieldType.TEXT,
        labelKey = "Label_wdaa_address",
        iconRes = R.drawable.ic_field_address
    )

    /**
     * A TEXT field with the passport icon; it accepts any text, not a structured document number.
     */
    private fun passports(): FormField = FormField(
        type = FormFieldType.TEXT,
        labelKey = "Label_wdaa_passports",
        iconRes = R.drawable.ic_field_passport
    )

    /**
     * A TEXT field reusing the key icon of the room fields, but typed TEXT rather than ROOM_NUMBER
     * and with no Registry prefill.
     */
    private fun suiteNames(): FormField = FormField(
        type = FormFieldType.TEXT,
        labelKey = "Label_wdaa_suite",
        iconRes = R.drawable.ic_field_key
    )

    /**
     * A TEXT field with the general icon and no prefill.
     */
    private fun agentField(): FormField = FormField(
        type = FormFieldType.TEXT,
        labelKey = "Label_wdaa_agent",
        iconRes = R.drawable.ic_field_general
    )

    /**
     * A START_DATE field; together with departureDate it forms the stay range of CHECKIN_DETAILED.
     */
    private fun arrivalDate(): FormField = FormField(
        type = FormFieldType.START_DATE,
        labelKey = "Label_wdaa_arrival_date",
        iconRes = R.drawable.ic_field_date
    )

    /**
     * The END_DATE partner of arrivalDate.
     */
    private fun departureDate(): FormField = FormField(
        type = FormFieldType.END_DATE,
        labelKey = "Label_wdaa_departure_date",
        iconRes = R.drawable.ic_field_date
    )

    /**
     * A TIME field for the departure; its required flag follows FormField's default, unlike
     * hour(), which defaults to true.
     */
    private fun departureTime(): FormField = FormField(
        type = FormFieldType.TIME,
        labelKey = "Label_wdaa_departure_time",
        iconRes = R.drawable.ic_field_time
    )

    /**
     * A LONG_TEXT field with the description icon, the last entry of CHECKIN_DETAILED.
     */
    private fun transferDetails(): FormField = FormField(
        type = FormFieldType.LONG_TEXT,
        labelKey = "Label_wdaa_transfer_details",
        iconRes = R.drawable.ic_field_description
    )

    // --- Shared field builders for private event forms ---

    private fun emailConfirmation(): FormField = FormField(
        type = FormFieldType.EMAIL,
        labelKey = "Label_wdaa_email_confirmation",
        defaultValue = Registry.email,
        iconRes = R.drawable.ic_field_email
    )

    /**
     * A TEXT field with the building icon and no prefill; among createForm's lists it appears only
     * in BOOKING_PRIVATE_EVENT.
     */
    private fun company(): FormField = FormField(
        type = FormFieldType.TEXT,
        labelKey = "Label_wdaa_company_name",
        iconRes = R.drawable.ic_field_building
    )

    /**
     * A plain city field, distinct by key and icon from cityResidence.
     */
    private fun city(): FormField = FormField(
        type = FormFieldType.TEXT,
        labelKey = "Label_wdaa_city",
        iconRes = R.drawable.ic_field_location
    )

    /**
     * The labelKey parameter lets this field take another caption; country(labelKey =
     * "Label_wdaa_form_nationality") gives the same values as the nationality entry of SEF.
     */
    private fun country(labelKey: String = "Label_wdaa_country"): FormField = FormField(
        type = FormFieldType.TEXT,
        labelKey = labelKey,
        iconRes = R.drawable.ic_field_country
    )

    /**
     * A TIME field without a required argument, so it follows FormField's default, unlike hour(),
     * which defaults to true.
     */
    private fun lunchDinnerTime(): FormField = FormField(
        type = FormFieldType.TIME,
        labelKey = "Label_wdaa_lunch_dinner_time",
        iconRes = R.drawable.ic_field_time
    )

    /**
     * A NUMBER field with the pax icon, required by default, as both the detailed table list and
     * the private-event list set it.
     */
    private fun numberOfSeats(required: Boolean = true): FormField = FormField(
        type = FormFieldType.NUMBER,
        labelKey = "Label_wdaa_number_seats",
        required = required,
        iconRes = R.drawable.ic_field_pax
    )

    // --- Shared field builders for breakfast forms ---

    private fun drinks(): FormField = FormField(
        type = FormFieldType.LONG_TEXT,
        labelKey = "Label_wdaa_form_drinks",
        required = false,
        iconRes = R.drawable.ic_field_drink
    )

    /**
     * An optional LONG_TEXT field, one of the four free-text choices in BREAKFAST.
     */
    private fun food(): FormField = FormField(
        type = FormFieldType.LONG_TEXT,
        labelKey = "Label_wdaa_form_food",
        required = false,
        iconRes = R.drawable.ic_field_food
    )

    /**
     * An optional LONG_TEXT field, inlined in BREAKFAST between food and allergies.
     */
    private fun eggs(): FormField = FormField(
        type = FormFieldType.LONG_TEXT,
        labelKey = "Label_wdaa_form_eggs",
        required = false,
        iconRes = R.drawable.ic_field_eggs
    )

    /**
     * Optional by default; BREAKFAST inlines it as the last entry.
     */
    private fun allergies(required: Boolean = false): FormField = FormField(
        type = FormFieldType.LONG_TEXT,
        labelKey = "Label_wdaa_form_allergies",
        required = required,
        iconRes = R.drawable.ic_field_allergies
    )

    /**
     * Optional by default. It matches the last entry of GENERIC_BOOKING_TABLE, which asks for
     * allergies and other notes in one field.
     */
    private fun allergiesObservations(required: Boolean = false): FormField = FormField(
        type = FormFieldType.LONG_TEXT,
        labelKey = "Label_wdaa_form_allergies_other_observations",
        required = required,
        iconRes = R.drawable.ic_field_description
    )

    // --- Shared field builders for SEF forms ---

    private fun reservationId(): FormField = FormField(
        type = FormFieldType.TEXT,
        labelKey = "Label_wdaa_form_reservation_id",
        iconRes = R.drawable.ic_field_general
    )

    /**
     * A TEXT field with the country icon; with the other SEF builders it leaves required to
     * FormField's default.
     */
    private fun issuingCountry(): FormField = FormField(
        type = FormFieldType.TEXT,
        labelKey = "Label_wdaa_form_issuing_country",
        iconRes = R.drawable.ic_field_country
    )

    /**
     * A TEXT field with the address icon, used in SEF.
     */
    private fun placeOfResidence(): FormField = FormField(
        type = FormFieldType.TEXT,
        labelKey = "Label_wdaa_form_place_of_residence",
        iconRes = R.drawable.ic_field_address
    )

    /**
     * A TEXT field with the card icon; it accepts any text.
     */
    private fun documentNumber(): FormField = FormField(
        type = FormFieldType.TEXT,
        labelKey = "Label_wdaa_form_document_number",
        iconRes = R.drawable.ic_field_card
    )

    /**
     * Also TEXT, so the document type is typed in freely rather than chosen from fixed values.
     */
    private fun documentType(): FormField = FormField(
        type = FormFieldType.TEXT,
        labelKey = "Label_wdaa_form_document_type",
        iconRes = R.drawable.ic_field_card
    )

    /**
     * A START_DATE field; it pairs with checkoutDate to give the stay range in SEF.
     */
    private fun checkInDate(): FormField = FormField(
        type = FormFieldType.START_DATE,
        labelKey = "Label_wdaa_form_checkin_date",
        iconRes = R.drawable.ic_field_date
    )

    /**
     * The END_DATE partner of checkInDate.
     */
    private fun checkoutDate(): FormField = FormField(
        type = FormFieldType.END_DATE,
        labelKey = "Label_wdaa_form_checkout_date",
        iconRes = R.drawable.ic_field_date
    )

    // --- Shared field builders for review forms ---

    private fun reviewField(): FormField = FormField(
        type = FormFieldType.LONG_TEXT,
        labelKey = "Label_wdaa_review",
        iconRes = R.drawable.ic_field_description
    )

    /**
     * An optional TEXT field, inlined in both TOURS_ACT_PROMO_CODE and TRANSFER_PROMO_CODE.
     */
    private fun promoCode(): FormField = FormField(
        type = FormFieldType.TEXT,
        labelKey = "Label_wdaa_promo_code",
        required = false,
        iconRes = R.drawable.ic_field_general
    )

    // --- Shared field builders for transfer forms ---

    private fun luggageQty(): FormField = FormField(
        type = FormFieldType.NUMBER,
        labelKey = "Label_wdaa_luggage_qty",
        iconRes = R.drawable.ic_field_luggage
    )

    /**
     * An optional TEXT field with the plane icon; TRANSFER_PROMO_CODE inlines it after the hour.
     */
    private fun transport(): FormField = FormField(
        type = FormFieldType.TEXT,
        labelKey = "Label_wdaa_transport_num",
        required = false,
        iconRes = R.drawable.ic_field_plane
    )

    /**
     * A LONG_TEXT field with no required argument, so it follows FormField's default, as in both
     * transfer forms that inline it.
     */
    private fun pickupAddress(): FormField = FormField(
        type = FormFieldType.LONG_TEXT,
        labelKey = "Label_wdaa_pickup_address",
        iconRes = R.drawable.ic_field_location
    )

    /**
     * The drop-off partner of pickupAddress, with the same type, icon and required handling.
     */
    private fun dropoffAddress(): FormField = FormField(
        type = FormFieldType.LONG_TEXT,
        labelKey = "Label_wdaa_dropoff_address",
        iconRes = R.drawable.ic_field_location
    )

    /**
     * Returns a Form of the fields chosen for formType, with submitLabel passed through unchanged.
     * Registry and ConciergeUtils are read during the call, so a form built before Registry holds
     * the guest's details gets whatever Registry returns at that time. For EXTERNAL_URL it throws
     * IllegalStateException instead of returning, so callers must handle that type before calling.
     */
    fun createForm(formType: RequestsFormFragment.FormType, submitLabel: String): Form {
        // These forms has basic fields: name, phone, email
        val basicFields: List<FormField> = listOf(
            FormField(
                type = FormFieldType.NAME,
                labelKey = "Label_wdaa_form_name",
                required = true,
                defaultValue = Registry.conciergeUserName,
                iconRes = R.drawable.ic_field_name
            ),
            FormField(
                type = FormFieldType.PHONE,
                labelKey = "Label_wdaa_form_phone_number",
                required = true,
                defaultValue = Registry.phoneNumber,
                iconRes = R.drawable.ic_field_phone
            ),
            FormField(
                type = FormFieldType.EMAIL,
                labelKey = "Label_wdaa_form_email",
                required = true,
                defaultValue = Registry.email,
                iconRes = R.drawable.ic_field_email
            )
        )

        // basicFields, built above on every call, even for branches that ignore it or throw, holds
        // name, phone and email in that order, all required and prefilled from Registry.
        // basicFields + listOf(...) makes a new list with those three first, so in such forms the
        // type-specific fields always follow email. The when has no else branch, so the compiler
        // requires a branch for every FormType value; a new value fails to compile until it gets
        // one.
        val fields: List<FormField> = when (formType) {
            // The profile form always requires the name, but requires the phone only when
            // ConciergeUtils.hasUserPhoneNumber is true and the email only when Registry.email is
            // non-null. For example, with no email in Registry the email field is optional and its
            // default value is null; once Registry.email is set, the next build makes it required.
            FormType.INTERNAL_USER_PROFILE ->
                listOf(
                    FormField(
                        type = FormFieldType.NAME,
                        labelKey = "Label_wdaa_form_name",
                        required = true,
                        defaultValue = Registry.conciergeUserName,
                        iconRes = R.drawable.ic_field_name
                    ),
                    FormField(
                        type = FormFieldType.PHONE,
                        labelKey = "Label_wdaa_form_phone_number",
                        required = ConciergeUtils.hasUserPhoneNumber,
                        defaultValue = Registry.phoneNumber,
                        iconRes = R.drawable.ic_field_phone
                    ),
                    FormField(
                        type = FormFieldType.EMAIL,
                        labelKey = "Label_wdaa_form_email",
                        required = Registry.email != null,
                        defaultValue = Registry.email,
                        iconRes = R.drawable.ic_field_email
                    )
                )
            // The same three conditional fields as INTERNAL_USER_PROFILE, plus a room number
            // prefilled from Registry.roomNumber that is explicitly optional. The braces around
            // this branch make no difference to its value.
            FormType.INTERNAL_USER_PROFILE_ROOM -> {
                listOf(
                    FormField(
                        type = FormFieldType.NAME,
                        labelKey = "Label_wdaa_form_name",
                        required = true,
                        defaultValue = Registry.conciergeUserName,
                        iconRes = R.drawable.ic_field_name
                    ),
                    FormField(
                        type = FormFieldType.PHONE,
                        labelKey = "Label_wdaa_form_phone_number",
                        required = ConciergeUtils.hasUserPhoneNumber,
                        defaultValue = Registry.phoneNumber,
                        iconRes = R.drawable.ic_field_phone
                    ),
                    FormField(
                        type = FormFieldType.EMAIL,
                        labelKey = "Label_wdaa_form_email",
                        required = Registry.email != null,
                        defaultValue = Registry.email,
                        iconRes = R.drawable.ic_field_email
                    ),
                    FormField(
                        type = FormFieldType.ROOM_NUMBER,
                        labelKey = "Label_wdaa_form_room_number",
                        required = false,
                        defaultValue = Registry.roomNumber,
                        iconRes = R.drawable.ic_field_key
                    )
                )
            }
            // 7 fields: the basic trio, then required pax, start date and end date, then an
            // optional description. There is no room number, unlike most booking branches.
            FormType.BOOKING_ACCOMODATION ->
                basicFields + listOf(
                    FormField(
                        type = FormFieldType.NUMBER,
                        labelKey = "Label_wdaa_form_number_persons",
                        required = true,
                        iconRes = R.drawable.ic_field_pax
                    ),
                    FormField(
                        type = FormFieldType.START_DATE,
                        labelKey = "Label_wdaa_form_start_date",
                        required = true,
                        iconRes = R.drawable.ic_field_date
                    ),
                    FormField(
                        type = FormFieldType.END_DATE,
                        labelKey = "Label_wdaa_form_end_date",
                        required = true,
                        iconRes = R.drawable.ic_field_date
                    ),
                    FormField(
                        type = FormFieldType.LONG_TEXT,
                        labelKey = "Label_wdaa_form_description",
                        required = false,
                        iconRes = R.drawable.ic_field_description
                    )
                )
            // 7 fields: the basic trio, then required civil ID, date and hour, then an optional
            // description. It uses a single DATE, not a start and end pair.
            FormType.CHECKIN ->
                basicFields + listOf(
                    FormField(
                        type = FormFieldType.TEXT,
                        labelKey = "Label_wdaa_form_civil_id",
                        required = true,
                        iconRes = R.drawable.ic_field_card
                    ),
                    FormField(
                        type = FormFieldType.DATE,
                        labelKey = "Label_wdaa_form_date",
                        required = true,
                        iconRes = R.drawable.ic_field_date
                    ),
                    FormField(
                        type = FormFieldType.TIME,
                        labelKey = "Label_wdaa_form_hour",
                        required = true,
                        iconRes = R.drawable.ic_field_time
                    ),
                    FormField(
                        type = FormFieldType.LONG_TEXT,
                        labelKey = "Label_wdaa_form_description",
                        required = false,
                        iconRes = R.drawable.ic_field_description
                    )
                )
            // 5 fields, and both the room number and the description are required. GENERIC_APTM is
            // the only other branch with a required description.
            FormType.GENERIC ->
                basicFields + listOf(
                    FormField(
                        type = FormFieldType.ROOM_NUMBER,
                        labelKey = "Label_wdaa_form_room_number",
                        required = true,
                        defaultValue = Registry.roomNumber,
                        iconRes = R.drawable.ic_field_key
                    ),
                    FormField(
                        type = FormFieldType.LONG_TEXT,
                        labelKey = "Label_wdaa_form_description",
                        required = true,
                        iconRes = R.drawable.ic_field_description
                    )
                )
            // 6 fields: required airline and luggage text, then an optional description; there is
            // no room, date or time.
            FormType.LOST_DELAYED_LUGGAGE ->
                basicFields + listOf(
                    FormField(
                        type = FormFieldType.TEXT,
                        labelKey = "Label_wdaa_form_airline",
                        required = true,
                        iconRes = R.drawable.ic_field_plane
                    ),
                    FormField(
                        type = FormFieldType.TEXT,
                        labelKey = "Label_wdaa_form_luggage",
                        required = true,
                        iconRes = R.drawable.ic_field_luggage
                    ),
                    FormField(
                        type = FormFieldType.LONG_TEXT,
                        labelKey = "Label_wdaa_form_description",
                        required = false,
                        iconRes = R.drawable.ic_field_description
                    )
                )
            // 7 fields: required room, date and hour, then an optional description.
            // BOOKING_HOUR_NO_DESCRIPTION is this list without its last entry.
            FormType.BOOKING_HOUR ->
                basicFields + listOf(
                    FormField(
                        type = FormFieldType.ROOM_NUMBER,
                        labelKey = "Label_wdaa_form_room_number",
                        required = true,
                        defaultValue = Registry.roomNumber,
                        iconRes = R.drawable.ic_field_key
                    ),
                    FormField(
                        type = FormFieldType.DATE,
                        labelKey = "Label_wdaa_form_date",
                        required = true,
                        iconRes = R.drawable.ic_field_date
                    ),
                    FormField(
                        type = FormFieldType.TIME,
                        labelKey = "Label_wdaa_form_hour",
                        required = true,
                        iconRes = R.drawable.ic_field_time
                    ),
                    FormField(
                        type = FormFieldType.LONG_TEXT,
                        labelKey = "Label_wdaa_form_description",
                        required = false,
                        iconRes = R.drawable.ic_field_description
                    )
                )
            // 6 fields: required room and date, then an optional description; there is no time
            // field.
            FormType.BOOKING_DATE ->
                basicFields + listOf(
                    FormField(
                        type = FormFieldType.ROOM_NUMBER,
                        labelKey = "Label_wdaa_form_room_number",
                        required = true,
                        defaultValue = Registry.roomNumber,
                        iconRes = R.drawable.ic_field_key
                    ),
                    FormField(
                        type = FormFieldType.DATE,
                        labelKey = "Label_wdaa_form_date",
                        required = true,
                        iconRes = R.drawable.ic_field_date
                    ),
                    FormField(
                        type = FormFieldType.LONG_TEXT,
                        labelKey = "Label_wdaa_form_description",
                        required = false,
                        iconRes = R.drawable.ic_field_description
                    )
                )
            // 8 fields. Pax sits between the date and the hour, whereas TOURS_ACT_TIME puts pax
            // before the date, so the same fields appear in a different order.
            FormType.BOOKING_HOUR_PAX ->
                basicFields + listOf(
                    FormField(
                        type = FormFieldType.ROOM_NUMBER,
                        labelKey = "Label_wdaa_form_room_number",
                        required = true,
                        defaultValue = Registry.roomNumber,
                        iconRes = R.drawable.ic_field_key
                    ),
                    FormField(
                        type = FormFieldType.DATE,
                        labelKey = "Label_wdaa_form_date",
                        required = true,
                        iconRes = R.drawable.ic_field_date
                    ),
                    FormField(
                        type = FormFieldType.NUMBER,
                        labelKey = "Label_wdaa_form_number_persons",
                        required = true,
                        iconRes = R.drawable.ic_field_pax
                    ),
                    FormField(
                        type = FormFieldType.TIME,
                        labelKey = "Label_wdaa_form_hour",
                        required = true,
                        iconRes = R.drawable.ic_field_time
                    ),
                    FormField(
                        type = FormFieldType.LONG_TEXT,
                        labelKey = "Label_wdaa_form_description",
                        required = false,
                        iconRes = R.drawable.ic_field_description
                    )
                )
            // 7 fields: BOOKING_HOUR_PAX without the hour, in the same order otherwise.
            FormType.BOOKING_DATE_PAX ->
                basicFields + listOf(
                    FormField(
                        type = FormFieldType.ROOM_NUMBER,
                        labelKey = "Label_wdaa_form_room_number",
                        required = true,
                        defaultValue = Registry.roomNumber,
                        iconRes = R.drawable.ic_field_key
                    ),
                    FormField(
                        type = FormFieldType.DATE,
                        labelKey = "Label_wdaa_form_date",
                        required = true,
                        iconRes = R.drawable.ic_field_date
                    ),
                    FormField(
                        type = FormFieldType.NUMBER,
                        labelKey = "Label_wdaa_form_number_persons",
                        required = true,
                        iconRes = R.drawable.ic_field_pax
                    ),
                    FormField(
                        type = FormFieldType.LONG_TEXT,
                        labelKey = "Label_wdaa_form_description",
                        required = false,
                        iconRes = R.drawable.ic_field_description
                    )
                )
            // 6 fields ending with the hour. No optional field is added, so all six are required.
            FormType.BOOKING_HOUR_NO_DESCRIPTION ->
                basicFields + listOf(
                    FormField(
                        type = FormFieldType.ROOM_NUMBER,
                        labelKey = "Label_wdaa_form_room_number",
                        required = true,
                        defaultValue = Registry.roomNumber,
                        iconRes = R.drawable.ic_field_key
                    ),
                    FormField(
                        type = FormFieldType.DATE,
                        labelKey = "Label_wdaa_form_date",
                        required = true,
                        iconRes = R.drawable.ic_field_date
                    ),
                    FormField(
                        type = FormFieldType.TIME,
                        labelKey = "Label_wdaa_form_hour",
                        required = true,
                        iconRes = R.drawable.ic_field_time
                    )
                )
            // 8 fields: room, pax and date, then a required activity text in the place where
            // TOURS_ACT_TIME has an hour, then an optional description.
            FormType.BOOKING_TOURS_ACTIVITIES_SELECTION ->
                basicFields + listOf(
                    FormField(
                        type = FormFieldType.ROOM_NUMBER,
                        labelKey = "Label_wdaa_form_room_number",
                        required = true,
                        defaultValue = Registry.roomNumber,
                        iconRes = R.drawable.ic_field_key
                    ),
                    FormField(
                        type = FormFieldType.NUMBER,
                        labelKey = "Label_wdaa_form_number_persons",
                        required = true,
                        iconRes = R.drawable.ic_field_pax
                    ),
                    FormField(
                        type = FormFieldType.DATE,
                        labelKey = "Label_wdaa_form_date",
                        required = true,
                        iconRes = R.drawable.ic_field_date
                    ),
                    FormField(
                        type = FormFieldType.TEXT,
                        labelKey = "Label_wdaa_request_activity",
                        required = true,
                        iconRes = R.drawable.ic_field_outdoor
                    ),
                    FormField(
                        type = FormFieldType.LONG_TEXT,
                        labelKey = "Label_wdaa_form_description",
                        required = false,
                        iconRes = R.drawable.ic_field_description
                    )
                )
            // 7 fields. The TIME field carries the delivery caption and there is no date field, so
            // the form holds a time of day only.
            FormType.ROOM_SERVICE_SELECTION ->
                basicFields + listOf(
                    FormField(
                        type = FormFieldType.ROOM_NUMBER,
                        labelKey = "Label_wdaa_form_room_number",
                        required = true,
                        defaultValue = Registry.roomNumber,
                        iconRes = R.drawable.ic_field_key
                    ),
                    FormField(
                        type = FormFieldType.NUMBER,
                        labelKey = "Label_wdaa_form_number_persons",
                        required = true,
                        iconRes = R.drawable.ic_field_pax
                    ),
                    FormField(
                        type = FormFieldType.TIME,
                        labelKey = "Label_wdaa_request_delivery_hour",
                        required = true,
                        iconRes = R.drawable.ic_field_time
                    ),
                    FormField(
                        type = FormFieldType.LONG_TEXT,
                        labelKey = "Label_wdaa_form_description",
                        required = false,
                        iconRes = R.drawable.ic_field_description
                    )
                )
            // 8 fields: room and car type, then a pick-up START_DATE and drop-off END_DATE, then
            // an optional description; there is no time field.
            FormType.RENT_A_CAR ->
                basicFields + listOf(
                    FormField(
                        type = FormFieldType.ROOM_NUMBER,
                        labelKey = "Label_wdaa_form_room_number",
                        required = true,
                        defaultValue = Registry.roomNumber,
                        iconRes = R.drawable.ic_field_key
                    ),
                    FormField(
                        type = FormFieldType.TEXT,
                        labelKey = "Label_wdaa_request_type_car",
                        required = true,
                        iconRes = R.drawable.ic_field_car
                    ),
                    FormField(
                        type = FormFieldType.START_DATE,
                        labelKey = "Label_wdaa_request_pick_up_date",
                        required = true,
                        iconRes = R.drawable.ic_field_date
                    ),
                    FormField(
                        type = FormFieldType.END_DATE,
                        labelKey = "Label_wdaa_request_drop_off_date",
                        required = true,
                        iconRes = R.drawable.ic_field_date
                    ),
                    FormField(
                        type = FormFieldType.LONG_TEXT,
                        labelKey = "Label_wdaa_form_description",
                        required = false,
                        iconRes = R.drawable.ic_field_description
                    )
                )
            // 8 fields, with the apartment caption on the room field. SHOWS_AND_ACTIVITIES builds
            // an identical list, and TOURS_ACT_TIME differs only in using the room-number caption.
            FormType.TRANSFER_SELECTION ->
                basicFields + listOf(
                    FormField(
                        type = FormFieldType.ROOM_NUMBER,
                        labelKey = "Label_wdaa_request_apartment",
                        required = true,
                        defaultValue = Registry.roomNumber,
                        iconRes = R.drawable.ic_field_key
                    ),
                    FormField(
                        type = FormFieldType.NUMBER,
                        labelKey = "Label_wdaa_form_number_persons",
                        required = true,
                        iconRes = R.drawable.ic_field_pax
                    ),
                    FormField(
                        type = FormFieldType.DATE,
                        labelKey = "Label_wdaa_form_date",
                        required = true,
                        iconRes = R.drawable.ic_field_date
                    ),
                    FormField(
                        type = FormFieldType.TIME,
                        labelKey = "Label_wdaa_form_hour",
                        required = true,
                        iconRes = R.drawable.ic_field_time
                    ),
                    FormField(
                        type = FormFieldType.LONG_TEXT,
                        labelKey = "Label_wdaa_form_description",
                        required = false,
                        iconRes = R.drawable.ic_field_description
                    )
                )
            // Same entries, order and flags as TRANSFER_SELECTION, so a change to one does not
            // reach the other.
            FormType.SHOWS_AND_ACTIVITIES ->
                basicFields + listOf(
                    FormField(
                        type = FormFieldType.ROOM_NUMBER,
                        labelKey = "Label_wdaa_request_apartment",
                        required = true,
                        defaultValue = Registry.roomNumber,
                        iconRes = R.drawable.ic_field_key
                    ),
                    FormField(
                        type = FormFieldType.NUMBER,
                        labelKey = "Label_wdaa_form_number_persons",
                        required = true,
                        iconRes = R.drawable.ic_field_pax
                    ),
                    FormField(
                        type = FormFieldType.DATE,
                        labelKey = "Label_wdaa_form_date",
                        required = true,
                        iconRes = R.drawable.ic_field_date
                    ),
                    FormField(
                        type = FormFieldType.TIME,
                        labelKey = "Label_wdaa_form_hour",
                        required = true,
                        iconRes = R.drawable.ic_field_time
                    ),
                    FormField(
                        type = FormFieldType.LONG_TEXT,
                        labelKey = "Label_wdaa_form_description",
                        required = false,
                        iconRes = R.drawable.ic_field_description
                    )
                )
            // 4 fields: the basic trio plus an optional message, so only the three basic fields
            // are required.
            FormType.ENQUIRE ->
                basicFields + listOf(
                    FormField(
                        type = FormFieldType.LONG_TEXT,
                        labelKey = "Label_wdaa_request_message",
                        required = false,
                        iconRes = R.drawable.ic_field_description
                    )
                )
            // 5 fields: a required date placed ahead of the optional message.
            FormType.ENQUIRE_SELECTION ->
                basicFields + listOf(
                    FormField(
                        type = FormFieldType.DATE,
                        labelKey = "Label_wdaa_form_date",
                        required = true,
                        iconRes = R.drawable.ic_field_date
                    ),
                    FormField(
                        type = FormFieldType.LONG_TEXT,
                        labelKey = "Label_wdaa_request_message",
                        required = false,
                        iconRes = R.drawable.ic_field_description
                    )
                )
            // An 8-field list that does not use basicFields. Name and property/apartment come
            // first, then an optional quantity, then phone and email, so the contact fields follow
            // the property. Date and hour are optional here, unlike the other branches that ask
            // for them.
            FormType.BOOKING_APTM ->
                listOf(
                    FormField(
                        type = FormFieldType.NAME,
                        labelKey = "Label_wdaa_form_name",
                        required = true,
                        defaultValue = Registry.conciergeUserName,
                        iconRes = R.drawable.ic_field_name
                    ),
                    FormField(
                        type = FormFieldType.ROOM_NUMBER,
                        labelKey = "Label_wdaa_request_property_apartment",
                        required = true,
                        defaultValue = Registry.roomNumber,
                        iconRes = R.drawable.ic_field_key
                    ),
                    FormField(
                        type = FormFieldType.NUMBER,
                        labelKey = "Label_wdaa_quantity",
                        required = false,
                        iconRes = R.drawable.ic_field_quantity
                    ),
                    FormField(
                        type = FormFieldType.PHONE,
                        labelKey = "Label_wdaa_form_phone_number",
                        required = true,
                        defaultValue = Registry.phoneNumber,
                        iconRes = R.drawable.ic_field_phone
                    ),
                    FormField(
                        type = FormFieldType.EMAIL,
                        labelKey = "Label_wdaa_form_email",
                        required = true,
                        defaultValue = Registry.email,
                        iconRes = R.drawable.ic_field_email
                    ),
                    FormField(
                        type = FormFieldType.DATE,
                        labelKey = "Label_wdaa_form_date",
                        required = false,
                        iconRes = R.drawable.ic_field_date
                    ),
                    FormField(
                        type = FormFieldType.TIME,
                        labelKey = "Label_wdaa_form_hour",
                        required = false,
                        iconRes = R.drawable.ic_field_time
                    ),
                    FormField(
                        type = FormFieldType.LONG_TEXT,
                        labelKey = "Label_wdaa_form_description",
                        required = false,
                        iconRes = R.drawable.ic_field_description
                    )
                )
            // 11 fields without basicFields, with the address between name and email. Only name,
            // email and phone pass required = true; the other eight leave it to FormField's
            // default.
            FormType.CHECKIN_DETAILED ->
                listOf(
                    FormField(
                        type = FormFieldType.NAME,
                        labelKey = "Label_wdaa_form_name",
                        required = true,
                        defaultValue = Registry.conciergeUserName,
                        iconRes = R.drawable.ic_field_name
                    ),
                    FormField(
                        type = FormFieldType.TEXT,
                        labelKey = "Label_wdaa_address",
                        iconRes = R.drawable.ic_field_address
                    ),
                    FormField(
                        type = FormFieldType.EMAIL,
                        labelKey = "Label_wdaa_form_email",
                        required = true,
                        defaultValue = Registry.email,
                        iconRes = R.drawable.ic_field_email
                    ),
                    FormField(
                        type = FormFieldType.PHONE,
                        labelKey = "Label_wdaa_form_phone_number",
                        required = true,
                        defaultValue = Registry.phoneNumber,
                        iconRes = R.drawable.ic_field_phone
                    ),
                    FormField(
                        type = FormFieldType.TEXT,
                        labelKey = "Label_wdaa_passports",
                        iconRes = R.drawable.ic_field_passport
                    ),
                    FormField(
                        type = FormFieldType.TEXT,
                        labelKey = "Label_wdaa_suite",
                        iconRes = R.drawable.ic_field_key
                    ),
                    FormField(
                        type = FormFieldType.TEXT,
                        labelKey = "Label_wdaa_agent",
                        iconRes = R.drawable.ic_field_general
                    ),
                    FormField(
                        type = FormFieldType.START_DATE,
                        labelKey = "Label_wdaa_arrival_date",
                        iconRes = R.drawable.ic_field_date
                    ),
                    FormField(
                        type = FormFieldType.END_DATE,
                        labelKey = "Label_wdaa_departure_date",
                        iconRes = R.drawable.ic_field_date
                    ),
                    FormField(
                        type = FormFieldType.TIME,
                        labelKey = "Label_wdaa_departure_time",
                        iconRes = R.drawable.ic_field_time
                    ),
                    FormField(
                        type = FormFieldType.LONG_TEXT,
                        labelKey = "Label_wdaa_transfer_details",
                        iconRes = R.drawable.ic_field_description
                    )
                )
            // GENERIC with the apartment caption on the room field; the description stays
            // required.
            FormType.GENERIC_APTM ->
                basicFields + listOf(
                    FormField(
                        type = FormFieldType.ROOM_NUMBER,
                        labelKey = "Label_wdaa_request_apartment",
                        required = true,
                        defaultValue = Registry.roomNumber,
                        iconRes = R.drawable.ic_field_key
                    ),
                    FormField(
                        type = FormFieldType.LONG_TEXT,
                        labelKey = "Label_wdaa_form_description",
                        required = true,
                        iconRes = R.drawable.ic_field_description
                    )
                )
            // 13 fields. The name is split into first and last name with no prefill, while email
            // and phone keep their Registry prefills and required = true. Seats are required;
            // blog, dietary concerns and special requests are optional; the rest follow
            // FormField's default.
            FormType.BOOKING_TABLE_DETAILED ->
                listOf(
                    FormField(
                        type = FormFieldType.NAME,
                        labelKey = "Label_wdaa_first_name",
                        iconRes = R.drawable.ic_field_name
                    ),
                    FormField(
                        type = FormFieldType.NAME,
                        labelKey = "Label_wdaa_last_name",
                        iconRes = R.drawable.ic_field_name
                    ),
                    FormField(
                        type = FormFieldType.TEXT,
                        labelKey = "Label_wdaa_salutation",
                        iconRes = R.drawable.ic_field_general
                    ),
                    FormField(
                        type = FormFieldType.EMAIL,
                        labelKey = "Label_wdaa_form_email",
                        required = true,
                        defaultValue = Registry.email,
                        iconRes = R.drawable.ic_field_email
                    ),
                    FormField(
                        type = FormFieldType.URL,
                        labelKey = "Label_wdaa_blog",
                        required = false,
                        iconRes = R.drawable.ic_field_general
                    ),
                    FormField(
                        type = FormFieldType.ANY_DATE,
                        labelKey = "Label_wdaa_birth_date",
                        iconRes = R.drawable.ic_field_birth
                    ),
                    FormField(
                        type = FormFieldType.TEXT,
                        labelKey = "Label_wdaa_city_residence",
                        iconRes = R.drawable.ic_field_address
                    ),
                    FormField(
                        type = FormFieldType.TEXT,
                        labelKey = "Label_wdaa_country_residence",
                        iconRes = R.drawable.ic_field_country
                    ),
                    FormField(
                        type = FormFieldType.TEXT,
                        labelKey = "Label_wdaa_phone_intl_prefix",
                        iconRes = R.drawable.ic_field_country
                    ),
                    FormField(
                        type = FormFieldType.PHONE,
                        labelKey = "Label_wdaa_form_phone_number",
                        required = true,
                        defaultValue = Registry.phoneNumber,
                        iconRes = R.drawable.ic_field_phone
                    ),
                    FormField(
                        type = FormFieldType.LONG_TEXT,
                        labelKey = "Label_wdaa_dietary_concerns",
                        required = false,
                        iconRes = R.drawable.ic_field_allergies
                    ),
                    FormField(
                        type = FormFieldType.NUMBER,
                        labelKey = "Label_wdaa_number_seats",
                        required = true,
                        iconRes = R.drawable.ic_field_pax
                    ),
                    FormField(
                        type = FormFieldType.LONG_TEXT,
                        labelKey = "Label_wdaa_special_requests",
                        required = false,
                        iconRes = R.drawable.ic_field_general
                    )
                )
            // 14 fields. It shares first and last name, salutation, email, prefix, phone, seats
            // and special requests with BOOKING_TABLE_DETAILED. It adds an email confirmation also
            // prefilled from Registry.email, so both email fields start equal when Registry has an
            // email. Company, city, country, a required date and a lunch/dinner TIME take the
            // place of blog, birth date, residence and dietary concerns.
            FormType.BOOKING_PRIVATE_EVENT ->
                listOf(
                    FormField(
                        type = FormFieldType.NAME,
                        labelKey = "Label_wdaa_first_name",
                        iconRes = R.drawable.ic_field_name
                    ),
                    FormField(
                        type = FormFieldType.NAME,
                        labelKey = "Label_wdaa_last_name",
                        iconRes = R.drawable.ic_field_name
                    ),
                    FormField(
                        type = FormFieldType.TEXT,
                        labelKey = "Label_wdaa_salutation",
                        iconRes = R.drawable.ic_field_general
                    ),
                    FormField(
                        type = FormFieldType.EMAIL,
                        labelKey = "Label_wdaa_form_email",
                        required = true,
                        defaultValue = Registry.email,
                        iconRes = R.drawable.ic_field_email
                    ),
                    FormField(
                        type = FormFieldType.EMAIL,
                        labelKey = "Label_wdaa_email_confirmation",
                        defaultValue = Registry.email,
                        iconRes = R.drawable.ic_field_email
                    ),
                    FormField(
                        type = FormFieldType.TEXT,
                        labelKey = "Label_wdaa_company_name",
                        iconRes = R.drawable.ic_field_building
                    ),
                    FormField(
                        type = FormFieldType.TEXT,
                        labelKey = "Label_wdaa_city",
                        iconRes = R.drawable.ic_field_location
                    ),
                    FormField(
                        type = FormFieldType.TEXT,
                        labelKey = "Label_wdaa_country",
                        iconRes = R.drawable.ic_field_country
                    ),
                    FormField(
                        type = FormFieldType.TEXT,
                        labelKey = "Label_wdaa_phone_intl_prefix",
                        iconRes = R.drawable.ic_field_country
                    ),
                    FormField(
                        type = FormFieldType.PHONE,
                        labelKey = "Label_wdaa_form_phone_number",
                        required = true,
                        defaultValue = Registry.phoneNumber,
                        iconRes = R.drawable.ic_field_phone
                    ),
                    FormField(
                        type = FormFieldType.DATE,
                        labelKey = "Label_wdaa_form_date",
                        required = true,
                        iconRes = R.drawable.ic_field_date
                    ),
                    FormField(
                        type = FormFieldType.TIME,
                        labelKey = "Label_wdaa_lunch_dinner_time",
                        iconRes = R.drawable.ic_field_time
                    ),
                    FormField(
                        type = FormFieldType.NUMBER,
                        labelKey = "Label_wdaa_number_seats",
                        required = true,
                        iconRes = R.drawable.ic_field_pax
                    ),
                    FormField(
                        type = FormFieldType.LONG_TEXT,
                        labelKey = "Label_wdaa_special_requests",
                        required = false,
                        iconRes = R.drawable.ic_field_general
                    )
                )
            // 8 fields: a required room, then four optional LONG_TEXT fields for drinks, food,
            // eggs and allergies; there is no date or time.
            FormType.BREAKFAST ->
                basicFields + listOf(
                    FormField(
                        type = FormFieldType.ROOM_NUMBER,
                        labelKey = "Label_wdaa_form_room_number",
                        required = true,
                        defaultValue = Registry.roomNumber,
                        iconRes = R.drawable.ic_field_key
                    ),
                    FormField(
                        type = FormFieldType.LONG_TEXT,
                        labelKey = "Label_wdaa_form_drinks",
                        required = false,
                        iconRes = R.drawable.ic_field_drink
                    ),
                    FormField(
                        type = FormFieldType.LONG_TEXT,
                        labelKey = "Label_wdaa_form_food",
                        required = false,
                        iconRes = R.drawable.ic_field_food
                    ),
                    FormField(
                        type = FormFieldType.LONG_TEXT,
                        labelKey = "Label_wdaa_form_eggs",
                        required = false,
                        iconRes = R.drawable.ic_field_eggs
                    ),
                    FormField(
                        type = FormFieldType.LONG_TEXT,
                        labelKey = "Label_wdaa_form_allergies",
                        required = false,
                        iconRes = R.drawable.ic_field_allergies
                    )
                )
            // 8 fields: required room, pax, date and hour, then optional special requests. None of
            // the per-item fields of BREAKFAST appear here.
            FormType.BREAKFAST_NMEALS_NROOM ->
                basicFields + listOf(
                    FormField(
                        type = FormFieldType.ROOM_NUMBER,
                        labelKey = "Label_wdaa_form_room_number",
                        required = true,
                        defaultValue = Registry.roomNumber,
                        iconRes = R.drawable.ic_field_key
                    ),
                    FormField(
                        type = FormFieldType.NUMBER,
                        labelKey = "Label_wdaa_form_number_persons",
                        required = true,
                        iconRes = R.drawable.ic_field_pax
                    ),
                    FormField(
                        type = FormFieldType.DATE,
                        labelKey = "Label_wdaa_form_date",
                        required = true,
                        iconRes = R.drawable.ic_field_date
                    ),
                    FormField(
                        type = FormFieldType.TIME,
                        labelKey = "Label_wdaa_form_hour",
                        required = true,
                        iconRes = R.drawable.ic_field_time
                    ),
                    FormField(
                        type = FormFieldType.LONG_TEXT,
                        labelKey = "Label_wdaa_special_requests",
                        required = false,
                        iconRes = R.drawable.ic_field_general
                    )
                )
            // 14 fields without basicFields. Name and surname have no prefill, so only email and
            // mobile are prefilled, and both of those, like the guest count, are explicitly
            // optional. The other eleven fields leave required to FormField's default.
            FormType.SEF ->
                listOf(
                    FormField(
                        type = FormFieldType.TEXT,
                        labelKey = "Label_wdaa_form_reservation_id",
                        iconRes = R.drawable.ic_field_general
                    ),
                    FormField(
                        type = FormFieldType.NAME,
                        labelKey = "Label_wdaa_form_name",
                        iconRes = R.drawable.ic_field_name
                    ),
                    FormField(
                        type = FormFieldType.NAME,
                        labelKey = "Label_wdaa_surname",
                        iconRes = R.drawable.ic_field_name
                    ),
                    FormField(
                        type = FormFieldType.TEXT,
                        labelKey = "Label_wdaa_form_nationality",
                        iconRes = R.drawable.ic_field_country
                    ),
                    FormField(
                        type = FormFieldType.TEXT,
                        labelKey = "Label_wdaa_form_issuing_country",
                        iconRes = R.drawable.ic_field_country
                    ),
                    FormField(
                        type = FormFieldType.TEXT,
                        labelKey = "Label_wdaa_form_place_of_residence",
                        iconRes = R.drawable.ic_field_address
                    ),
                    FormField(
                        type = FormFieldType.ANY_DATE,
                        labelKey = "Label_wdaa_birth_date",
                        iconRes = R.drawable.ic_field_birth
                    ),
                    FormField(
                        type = FormFieldType.TEXT,
                        labelKey = "Label_wdaa_form_document_number",
                        iconRes = R.drawable.ic_field_card
                    ),
                    FormField(
                        type = FormFieldType.TEXT,
                        labelKey = "Label_wdaa_form_document_type",
                        iconRes = R.drawable.ic_field_card
                    ),
                    FormField(
                        type = FormFieldType.EMAIL,
                        labelKey = "Label_wdaa_form_email",
                        required = false,
                        defaultValue = Registry.email,
                        iconRes = R.drawable.ic_field_email
                    ),
                    FormField(
                        type = FormFieldType.NUMBER,
                        labelKey = "Label_wdaa_guests",
                        required = false,
                        iconRes = R.drawable.ic_field_pax
                    ),
                    FormField(
                        type = FormFieldType.PHONE,
                        labelKey = "Label_wdaa_mobile",
                        required = false,
                        defaultValue = Registry.phoneNumber,
                        iconRes = R.drawable.ic_field_phone
                    ),
                    FormField(
                        type = FormFieldType.START_DATE,
                        labelKey = "Label_wdaa_form_checkin_date",
                        iconRes = R.drawable.ic_field_date
                    ),
                    FormField(
                        type = FormFieldType.END_DATE,
                        labelKey = "Label_wdaa_form_checkout_date",
                        iconRes = R.drawable.ic_field_date
                    )
                )
            // 4 fields: the trio plus the review text, whose required flag follows FormField's
            // default.
            FormType.REVIEW ->
                basicFields + listOf(
                    FormField(
                        type = FormFieldType.LONG_TEXT,
                        labelKey = "Label_wdaa_review",
                        iconRes = R.drawable.ic_field_description
                    )
                )
            // 7 fields: required date and pax, then an optional promo code and description; there
            // is no room field.
            FormType.TOURS_ACT_PROMO_CODE ->
                basicFields + listOf(
                    FormField(
                        type = FormFieldType.DATE,
                        labelKey = "Label_wdaa_form_date",
                        required = true,
                        iconRes = R.drawable.ic_field_date
                    ),
                    FormField(
                        type = FormFieldType.NUMBER,
                        labelKey = "Label_wdaa_form_number_persons",
                        required = true,
                        iconRes = R.drawable.ic_field_pax
                    ),
                    FormField(
                        type = FormFieldType.TEXT,
                        labelKey = "Label_wdaa_promo_code",
                        required = false,
                        iconRes = R.drawable.ic_field_general
                    ),
                    FormField(
                        type = FormFieldType.LONG_TEXT,
                        labelKey = "Label_wdaa_form_description",
                        required = false,
                        iconRes = R.drawable.ic_field_description
                    )
                )
            // 11 fields, the longest of the lists built on basicFields. Pax, date and hour come
            // first, then an optional transport number, pick-up and drop-off addresses with the
            // default required flag, an optional promo code and optional additional observations.
            FormType.TRANSFER_PROMO_CODE ->
                basicFields + listOf(
                    FormField(
                        type = FormFieldType.NUMBER,
                        labelKey = "Label_wdaa_form_number_persons",
                        required = true,
                        iconRes = R.drawable.ic_field_pax
                    ),
                    FormField(
                        type = FormFieldType.DATE,
                        labelKey = "Label_wdaa_form_date",
                        required = true,
                        iconRes = R.drawable.ic_field_date
                    ),
                    FormField(
                        type = FormFieldType.TIME,
                        labelKey = "Label_wdaa_form_hour",
                        required = true,
                        iconRes = R.drawable.ic_field_time
                    ),
                    FormField(
                        type = FormFieldType.TEXT,
                        labelKey = "Label_wdaa_transport_num",
                        required = false,
                        iconRes = R.drawable.ic_field_plane
                    ),
                    FormField(
                        type = FormFieldType.LONG_TEXT,
                        labelKey = "Label_wdaa_pickup_address",
                        iconRes = R.drawable.ic_field_location
                    ),
                    FormField(
                        type = FormFieldType.LONG_TEXT,
                        labelKey = "Label_wdaa_dropoff_address",
                        iconRes = R.drawable.ic_field_location
                    ),
                    FormField(
                        type = FormFieldType.TEXT,
                        labelKey = "Label_wdaa_promo_code",
                        required = false,
                        iconRes = R.drawable.ic_field_general
                    ),
                    FormField(
                        type = FormFieldType.LONG_TEXT,
                        labelKey = "Label_wdaa_additional_obs",
                        required = false,
                        iconRes = R.drawable.ic_field_description
                    )
                )
            // 6 fields: a required date and hour, then an optional description; there is no room
            // field.
            FormType.GENERIC_DATE_TIME ->
                basicFields + listOf(
                    FormField(
                        type = FormFieldType.DATE,
                        labelKey = "Label_wdaa_form_date",
                        required = true,
                        iconRes = R.drawable.ic_field_date
                    ),
                    FormField(
                        type = FormFieldType.TIME,
                        labelKey = "Label_wdaa_form_hour",
                        required = true,
                        iconRes = R.drawable.ic_field_time
                    ),
                    FormField(
                        type = FormFieldType.LONG_TEXT,
                        labelKey = "Label_wdaa_form_description",
                        required = false,
                        iconRes = R.drawable.ic_field_description
                    )
                )
            // 4 fields, the same shape as ENQUIRE but with the description caption instead of
            // message.
            FormType.GEN_OBS_ONLY ->
                basicFields + listOf(
                    FormField(
                        type = FormFieldType.LONG_TEXT,
                        labelKey = "Label_wdaa_form_description",
                        required = false,
                        iconRes = R.drawable.ic_field_description
                    )
                )
            // 7 fields: apartment, date and hour, all required, then optional special requests.
            FormType.GEN_DATE_TIME_APTM ->
                basicFields + listOf(
                    FormField(
                        type = FormFieldType.ROOM_NUMBER,
                        labelKey = "Label_wdaa_request_apartment",
                        required = true,
                        defaultValue = Registry.roomNumber,
                        iconRes = R.drawable.ic_field_key
                    ),
                    FormField(
                        type = FormFieldType.DATE,
                        labelKey = "Label_wdaa_form_date",
                        required = true,
                        iconRes = R.drawable.ic_field_date
                    ),
                    FormField(
                        type = FormFieldType.TIME,
                        labelKey = "Label_wdaa_form_hour",
                        required = true,
                        iconRes = R.drawable.ic_field_time
                    ),
                    FormField(
                        type = FormFieldType.LONG_TEXT,
                        labelKey = "Label_wdaa_special_requests",
                        required = false,
                        iconRes = R.drawable.ic_field_general
                    )
                )
            // 6 fields: GEN_DATE_TIME_APTM without the hour.
            FormType.GEN_DATE_APTM ->
                basicFields + listOf(
                    FormField(
                        type = FormFieldType.ROOM_NUMBER,
                        labelKey = "Label_wdaa_request_apartment",
                        required = true,
                        defaultValue = Registry.roomNumber,
                        iconRes = R.drawable.ic_field_key
                    ),
                    FormField(
                        type = FormFieldType.DATE,
                        labelKey = "Label_wdaa_form_date",
                        required = true,
                        iconRes = R.drawable.ic_field_date
                    ),
                    FormField(
                        type = FormFieldType.LONG_TEXT,
                        labelKey = "Label_wdaa_special_requests",
                        required = false,
                        iconRes = R.drawable.ic_field_general
                    )
                )
            // 7 fields, the same as GEN_DATE_TIME_APTM except for the label key of the TIME field.
            // The type stays TIME, so nothing in this list limits which times can be picked.
            FormType.GEN_DATE_TIMEPREDEFINED_APTM ->
                basicFields + listOf(
                    FormField(
                        type = FormFieldType.ROOM_NUMBER,
                        labelKey = "Label_wdaa_request_apartment",
                        required = true,
                        defaultValue = Registry.roomNumber,
                        iconRes = R.drawable.ic_field_key
                    ),
                    FormField(
                        type = FormFieldType.DATE,
                        labelKey = "Label_wdaa_form_date",
                        required = true,
                        iconRes = R.drawable.ic_field_date
                    ),
                    FormField(
                        type = FormFieldType.TIME,
                        labelKey = "Label_wdaa_form_hour_730_830",
                        required = true,
                        iconRes = R.drawable.ic_field_time
                    ),
                    FormField(
                        type = FormFieldType.LONG_TEXT,
                        labelKey = "Label_wdaa_special_requests",
                        required = false,
                        iconRes = R.drawable.ic_field_general
                    )
                )
            // 8 fields. The room number is explicitly optional here, as in
            // INTERNAL_USER_PROFILE_ROOM, the only other branch that sets required = false on a
            // room field. The last field asks for allergies and other notes together.
            FormType.GENERIC_BOOKING_TABLE ->
                basicFields + listOf(
                    FormField(
                        type = FormFieldType.ROOM_NUMBER,
                        labelKey = "Label_wdaa_form_room_number",
                        required = false,
                        defaultValue = Registry.roomNumber,
                        iconRes = R.drawable.ic_field_key
                    ),
                    FormField(
                        type = FormFieldType.NUMBER,
                        labelKey = "Label_wdaa_form_number_persons",
                        required = true,
                        iconRes = R.drawable.ic_field_pax
                    ),
                    FormField(
                        type = FormFieldType.DATE,
                        labelKey = "Label_wdaa_form_date",
                        required = true,
                        iconRes = R.drawable.ic_field_date
                    ),
                    FormField(
                        type = FormFieldType.TIME,
                        labelKey = "Label_wdaa_form_hour",
                        required = true,
                        iconRes = R.drawable.ic_field_time
                    ),
                    FormField(
                        type = FormFieldType.LONG_TEXT,
                        labelKey = "Label_wdaa_form_allergies_other_observations",
                        required = false,
                        iconRes = R.drawable.ic_field_description
                    )
                )
            // 8 fields with the order and flags of TRANSFER_SELECTION, but with the room-number
            // caption instead of apartment.
            FormType.TOURS_ACT_TIME ->
                basicFields + listOf(
                    FormField(
                        type = FormFieldType.ROOM_NUMBER,
                        labelKey = "Label_wdaa_form_room_number",
                        required = true,
                        defaultValue = Registry.roomNumber,
                        iconRes = R.drawable.ic_field_key
                    ),
                    FormField(
                        type = FormFieldType.NUMBER,
                        labelKey = "Label_wdaa_form_number_persons",
                        required = true,
                        iconRes = R.drawable.ic_field_pax
                    ),
                    FormField(
                        type = FormFieldType.DATE,
                        labelKey = "Label_wdaa_form_date",
                        required = true,
                        iconRes = R.drawable.ic_field_date
                    ),
                    FormField(
                        type = FormFieldType.TIME,
                        labelKey = "Label_wdaa_form_hour",
                        required = true,
                        iconRes = R.drawable.ic_field_time
                    ),
                    FormField(
                        type = FormFieldType.LONG_TEXT,
                        labelKey = "Label_wdaa_form_description",
                        required = false,
                        iconRes = R.drawable.ic_field_description
                    )
                )
            // 9 fields. A NUMBER field for the luggage count follows the hour, with its required
            // flag left to FormField's default.
            FormType.TRANSFER_LUGGAGE ->
                basicFields + listOf(
                    FormField(
                        type = FormFieldType.ROOM_NUMBER,
                        labelKey = "Label_wdaa_form_room_number",
                        required = true,
                        defaultValue = Registry.roomNumber,
                        iconRes = R.drawable.ic_field_key
                    ),
                    FormField(
                        type = FormFieldType.NUMBER,
                        labelKey = "Label_wdaa_form_number_persons",
                        required = true,
                        iconRes = R.drawable.ic_field_pax
                    ),
                    FormField(
                        type = FormFieldType.DATE,
                        labelKey = "Label_wdaa_form_date",
                        required = true,
                        iconRes = R.drawable.ic_field_date
                    ),
                    FormField(
                        type = FormFieldType.TIME,
                        labelKey = "Label_wdaa_form_hour",
                        required = true,
                        iconRes = R.drawable.ic_field_time
                    ),
                    FormField(
                        type = FormFieldType.NUMBER,
                        labelKey = "Label_wdaa_luggage_qty",
                        iconRes = R.drawable.ic_field_luggage
                    ),
                    FormField(
                        type = FormFieldType.LONG_TEXT,
                        labelKey = "Label_wdaa_form_description",
                        required = false,
                        iconRes = R.drawable.ic_field_description
                    )
                )
            // 6 fields: a required room, then an optional quantity and description.
            FormType.ORDER ->
                basicFields + listOf(
                    FormField(
                        type = FormFieldType.ROOM_NUMBER,
                        labelKey = "Label_wdaa_form_room_number",
                        required = true,
                        defaultValue = Registry.roomNumber,
                        iconRes = R.drawable.ic_field_key
                    ),
                    FormField(
                        type = FormFieldType.NUMBER,
                        labelKey = "Label_wdaa_quantity",
                        required = false,
                        iconRes = R.drawable.ic_field_quantity
                    ),
                    FormField(
                        type = FormFieldType.LONG_TEXT,
                        labelKey = "Label_wdaa_form_description",
                        required = false,
                        iconRes = R.drawable.ic_field_description
                    )
                )
            // 9 fields with the two addresses first, ahead of date, hour and pax. The closing
            // field uses the lower-case label_observations key.
            FormType.TRANSFER_SERVICE_PICKNDROP ->
                basicFields + listOf(
                    FormField(
                        type = FormFieldType.LONG_TEXT,
                        labelKey = "Label_wdaa_pickup_address",
                        iconRes = R.drawable.ic_field_location
                    ),
                    FormField(
                        type = FormFieldType.LONG_TEXT,
                        labelKey = "Label_wdaa_dropoff_address",
                        iconRes = R.drawable.ic_field_location
                    ),
                    FormField(
                        type = FormFieldType.DATE,
                        labelKey = "Label_wdaa_form_date",
                        required = true,
                        iconRes = R.drawable.ic_field_date
                    ),
                    FormField(
                        type = FormFieldType.TIME,
                        labelKey = "Label_wdaa_form_hour",
                        required = true,
                        iconRes = R.drawable.ic_field_time
                    ),
                    FormField(
                        type = FormFieldType.NUMBER,
                        labelKey = "Label_wdaa_form_number_persons",
                        required = true,
                        iconRes = R.drawable.ic_field_pax
                    ),
                    FormField(
                        type = FormFieldType.LONG_TEXT,
                        labelKey = "label_observations",
                        required = false,
                        iconRes = R.drawable.ic_field_description
                    )
                )
            // 7 fields: room, date and pax, then a special-occasion LONG_TEXT marked required,
            // unlike the optional description of most branches.
            FormType.LETS_CELEBRATE ->
                basicFields + listOf(
                    FormField(
                        type = FormFieldType.ROOM_NUMBER,
                        labelKey = "Label_wdaa_form_room_number",
                        required = true,
                        defaultValue = Registry.roomNumber,
                        iconRes = R.drawable.ic_field_key
                    ),
                    FormField(
                        type = FormFieldType.DATE,
                        labelKey = "Label_wdaa_form_date",
                        required = true,
                        iconRes = R.drawable.ic_field_date
                    ),
                    FormField(
                        type = FormFieldType.NUMBER,
                        labelKey = "Label_wdaa_form_number_persons",
                        required = true,
                        iconRes = R.drawable.ic_field_pax
                    ),
                    FormField(
                        type = FormFieldType.LONG_TEXT,
                        labelKey = "Label_wdaa_form_your_special_ocasion",
                        required = true,
                        iconRes = R.drawable.ic_field_description
                    )
                )
            // 7 fields, matching GEN_DATE_TIME_APTM except the last, which is the optional
            // description rather than special requests.
            FormType.CHECKIN_APTM ->
                basicFields + listOf(
                    FormField(
                        type = FormFieldType.ROOM_NUMBER,
                        labelKey = "Label_wdaa_request_apartment",
                        required = true,
                        defaultValue = Registry.roomNumber,
                        iconRes = R.drawable.ic_field_key
                    ),
                    FormField(
                        type = FormFieldType.DATE,
                        labelKey = "Label_wdaa_form_date",
                        required = true,
                        iconRes = R.drawable.ic_field_date
                    ),
                    FormField(
                        type = FormFieldType.TIME,
                        labelKey = "Label_wdaa_form_hour",
                        required = true,
                        iconRes = R.drawable.ic_field_time
                    ),
                    FormField(
                        type = FormFieldType.LONG_TEXT,
                        labelKey = "Label_wdaa_form_description",
                        required = false,
                        iconRes = R.drawable.ic_field_description
                    )
                )
            // 8 fields: BOOKING_HOUR_PAX's fields with the apartment caption and pax moved after
            // the hour.
            FormType.BOOKING_TABLE_APT2 ->
                basicFields + listOf(
                    FormField(
                        type = FormFieldType.ROOM_NUMBER,
                        labelKey = "Label_wdaa_request_apartment",
                        required = true,
                        defaultValue = Registry.roomNumber,
                        iconRes = R.drawable.ic_field_key
                    ),
                    FormField(
                        type = FormFieldType.DATE,
                        labelKey = "Label_wdaa_form_date",
                        required = true,
                        iconRes = R.drawable.ic_field_date
                    ),
                    FormField(
                        type = FormFieldType.TIME,
                        labelKey = "Label_wdaa_form_hour",
                        required = true,
                        iconRes = R.drawable.ic_field_time
                    ),
                    FormField(
                        type = FormFieldType.NUMBER,
                        labelKey = "Label_wdaa_form_number_persons",
                        required = true,
                        iconRes = R.drawable.ic_field_pax
                    ),
                    FormField(
                        type = FormFieldType.LONG_TEXT,
                        labelKey = "Label_wdaa_form_description",
                        required = false,
                        iconRes = R.drawable.ic_field_description
                    )
                )
            // EXTERNAL_URL has no fields, but the branch still has to exist for the when to be
            // exhaustive.
            FormType.EXTERNAL_URL -> {
                // The throw happens after basicFields has been built; no Form is returned for this
                // type.
                throw IllegalStateException("This request type requires a URL.")
            }
        }
        // The list reaches Form as built, with no sorting or deduplication here. The two EMAIL
        // fields of BOOKING_PRIVATE_EVENT and the two NAME fields of the split-name forms all pass
        // through.
        return Form(fields = fields, submitLabel = submitLabel)
    }
}
