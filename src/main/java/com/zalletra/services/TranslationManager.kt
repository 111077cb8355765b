package com.zalletra.services

import bolts.Task
import pt.beware.RouteCore.RouteCore

/**
 * Translations step of the sync: the app's labels ("translationlabels=true"), stored under the
 * APP connection.
 */
object TranslationManager {

    @JvmStatic
    fun translationsSyncTask(): Task<Void> = RouteCore.getCore().onlineAppTranslations
}
