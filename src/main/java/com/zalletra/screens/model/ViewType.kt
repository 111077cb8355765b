/*
 * Lists eleven view-kind constants with no extra data or behavior.
 */
package com.zalletra.screens.model

enum class ViewType {
    GENERIC_CONTENT,
    FORM,
    WEBVIEW,
    FACILITIES,
    CONTACTS,
    NEARBY,
    REQUESTS,
    ENTITY_INFO,
    PLACES,
    COLLECTIONS,
    EVENTS
}
