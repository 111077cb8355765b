package com.zalletra.common.keys

import com.zalletra.services.Entity
import com.zalletra.services.RequestType

/**
 * If requestType is null, the label ends in "null".
 */
fun Entity.EntityRequest.getFullAnalyticsLabel() = "REQUEST:$requestTypeId:${requestType?.nameEN}"
fun RequestType.getFullAnalyticsLabel() = "REQUEST:$id:$nameEN"
