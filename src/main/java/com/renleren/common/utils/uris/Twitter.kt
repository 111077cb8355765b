package com.renleren.common.utils.uris

object Twitter {

    /**
     * The profile URL for a user name, with or without "@".
     */
    @JvmStatic fun getUserUrl(username: String) = "https://twitter.com/" + username.trim().removePrefix("@")
}
