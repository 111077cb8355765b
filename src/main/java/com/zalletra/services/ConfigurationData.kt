package com.zalletra.services

import com.google.gson.annotations.SerializedName
import com.zalletra.screens.model.AppScreen
import pt.beware.common.TranslationsJSON

/**
 * Response of "appbaseconfig=true": the configuration and the translations it uses.
 * ConfigurationManager turns it into the stored [Configuration].
 */
class ConfigurationData {

    lateinit var configuration: Contents

    lateinit var translations: TranslationsJSON

    /**
     * The parts of the configuration, in the order ConfigurationManager destructures them.
     */
    data class Contents(
            val entity: ConfigurationEntity = ConfigurationEntity(),
            val application: ConfigurationApplication = ConfigurationApplication(),
            val screens: List<AppScreen> = emptyList(),
            val requestTypes: List<RequestType> = emptyList(),
            val ratingTypes: List<RatingTypes> = emptyList(),
            val languages: List<String> = emptyList()
    )
}

/** The entity part of the configuration. */
data class ConfigurationEntity(
        val id: Int = 0,
        val nameCode: String? = null,
        val descriptionCode: String? = null,
        val entityTypeId: Int = 0,
        val logoBC: String? = null,
        val logoSC: String? = null
)

/**
 * The application part of the configuration. Colours come as text ("#RRGGBB"); the entity's
 * application block spells their keys with a capital H, so both spellings are read.
 */
data class ConfigurationApplication(
        val id: Int = 0,
        @SerializedName(value = "hexBackground", alternate = ["HexBackground"]) val hexBackground: String? = null,
        @SerializedName(value = "hexMain", alternate = ["HexMain"]) val hexMain: String? = null,
        @SerializedName(value = "hexMainText", alternate = ["HexMainText"]) val hexMainText: String? = null,
        @SerializedName(value = "hexSecondary", alternate = ["HexSecondary"]) val hexSecondary: String? = null,
        @SerializedName(value = "hexSubtitle", alternate = ["HexSubtitle"]) val hexSubtitle: String? = null,
        @SerializedName(value = "hexInactive", alternate = ["HexInactive"]) val hexInactive: String? = null,
        val multimediaBackground: String? = null,
        val multimediaSplashScreen: String? = null
)
