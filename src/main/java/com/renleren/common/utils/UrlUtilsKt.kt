@file:JvmName("UrlUtilsKt")

package com.renleren.common.utils

import android.webkit.URLUtil

fun String.fixMissingHttp(): String {
    return if (!URLUtil.isNetworkUrl(this)) "http://$this" else this
}
