/*
 * Lists the kinds of input a FormField can declare.
 */
package com.zalletra.requests

enum class FormFieldType {
    NAME, TEXT, ROOM_NUMBER, LONG_TEXT, NUMBER, PHONE, EMAIL, URL, DATE, ANY_DATE, START_DATE, END_DATE, TIME, RATING
}
