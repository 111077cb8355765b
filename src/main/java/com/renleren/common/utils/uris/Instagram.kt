package com.renleren.common.utils.uris

object Instagram {

    /**
     * The profile URL for a user name, with or without "@".
     */
    @JvmStatic fun getUserUrl(username: String) = "https://www.instagram.com/" + username.trim().removePrefix("@")
}
