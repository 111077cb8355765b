/*
 * Treats any status from 200 through 399, including redirects, as success.
 */
@file:JvmName("DownloadUrlKt")

package com.renleren.common.utils

import okhttp3.Response

fun Response.isSuccessfulOrRedirect() = this.code() in 200..399
