/*
 * Holds a request payload whose constructor rejects non-positive ids and type and requires
 * location and trip profile to start unset, throwing IllegalStateException otherwise.
 */
package com.zalletra.requests

data class SendRequest(val applicationId: Int,
                       val entityId: Int,
                       val type: Int,
                       val userId: Int,
                       var locationId: Int?,
                       var tripProfileId: Int?,
                       val requestInformation: Map<String, String>,
                       var contentType: Int? = null,
                       var contentId: Long? = null) {

    init {
        check(applicationId > 0)
        check(entityId > 0)
        check(userId > 0)
        check(locationId == null)
        check(tripProfileId == null)
        check(type > 0)
        // The content fields are dropped together, so a contentId of 0 or a NONE content type
        // leaves both contentType and contentId null.
        if (contentId == null || contentId == 0L ||
                contentType == RequestsFormFragment.RequestContentType.NONE.serverValue()) {
            contentId = null
            contentType = null
        }
    }
}
