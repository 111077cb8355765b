/*
 * Persists one app configuration row through ORMLite, holding entity identifiers, localization
 * codes, colour values, media references and a serialized list of screens, plus eagerly loaded
 * collections of rating and request types. The lookup methods search these in-memory lists
 * linearly and return the first match or null. Entity type and languages are computed on first
 * access and then cached for the instance.
 */
package com.zalletra.services

import com.renleren.common.utils.Id
import com.renleren.common.utils.LocalizationUtils.Lang
import com.renleren.common.utils.Log
import com.zalletra.common.Registry
import com.zalletra.screens.model.AppScreen
import com.zalletra.screens.model.AppView
import com.zalletra.screens.model.ScreenType
import com.zalletra.screens.model.ViewType
import com.j256.ormlite.dao.ForeignCollection
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.field.ForeignCollectionField
import com.j256.ormlite.misc.BaseDaoEnabled
import com.j256.ormlite.table.DatabaseTable
import java.sql.SQLException
import javax.annotation.ParametersAreNonnullByDefault
import pt.beware.common.Localization

@DatabaseTable(tableName = Configuration.TABLE_NAME)
@ParametersAreNonnullByDefault
data class Configuration(
        @DatabaseField(id = true) private val id: Int = 0,
        @DatabaseField val entityId: Int = 0,
        @DatabaseField private val nameCode: String? = null,
        @DatabaseField private val descriptionCode: String? = null,
        @DatabaseField private val entityTypeID: Int = 0,
        @DatabaseField val logoBC: String? = null,
        @DatabaseField val logoSC: String? = null,
        @DatabaseField val appId: Int = 0,
        @DatabaseField val hexBackground: Int = 0,
        @DatabaseField val hexMain: Int = 0,
        @DatabaseField val hexMainText: Int = 0,
        @DatabaseField val hexSecondary: Int = 0,
        @DatabaseField val hexSubtitle: Int = 0,
        @DatabaseField val hexInactive: Int = 0,
        @DatabaseField val multimediaBackground: String? = null,
        @DatabaseField val multimediaSplashScreen: String? = null,
        @DatabaseField(dataType = DataType.SERIALIZABLE) val screens: ArrayList<AppScreen> = ArrayList(),
        @DatabaseField private val languages: String? = null

) : BaseDaoEnabled<Configuration, Int>(), Id<Int> {

    /**
     * Eager loading fills this collection when the row is read, so lookups need no further query,
     * but it stays null on instances not read through a DAO.
     */
    @ForeignCollectionField(eager = true) var ratings: ForeignCollection<RatingTypes>? = null
    @ForeignCollectionField(eager = true) private var requestTypes: ForeignCollection<RequestType>? = null

    val entityType: EntityType? by lazy { EntityType.fromId(entityTypeID) }

    /**
     * Splits on commas without trimming, so "en,,pt" gives two languages and " pt" keeps its
     * space. Only a non-null string triggers Lang.setShowRegions; null yields an empty list with
     * no call.
     */
    val langs: List<Lang> by lazy {
            languages
                ?.split(",")
                ?.filter(String::isNotBlank)
                ?.map(::Lang)
                ?.also {
                    Lang.setShowRegions(it)
                }
                ?: emptyList()
    }

    override fun getId(): Int = id

    /**
     * Translated on every access rather than cached.
     */
    val name: String get() = Localization.t(nameCode)

    val description: String get() = Localization.t(descriptionCode)

    /**
     * Returns only the first screen with this id, so any duplicate is never reachable.
     */
    fun getScreen(screenId: Int) = screens.firstOrNull { it.id == screenId }

    fun getScreen(screenType: ScreenType) = screens.firstOrNull { it.type == screenType }

    /**
     * Null when either the screen or the view is missing.
     */
    fun getView(screenId: Int, viewId: Int) = getScreen(screenId)?.getView(viewId)

    fun getViewOfScreen(viewType: ViewType, screenType: ScreenType) = getScreen(screenType)?.getView(viewType)

    private fun getAllViews() = screens.flatMap { it.views }

    fun getViewsWithShortcuts() = getAllViews().filter(AppView::hasShortcut)

    fun getRequestTypeById(id: Int): RequestType? = requestTypes?.firstOrNull { it.id == id }

    fun getRatingType(typeId: Int): RatingTypes? = ratings?.firstOrNull { it.id == typeId }

    /**
     * && binds tighter than ||, so type 2 always qualifies and type 3 qualifies only when
     * Registry.appId differs from Registry.originalAppId.
     */
    fun canChangeMember() =
            entityTypeID == 3 && Registry.appId != Registry.originalAppId ||
                    entityTypeID == 2

    override fun toString() = "Configuration(id=${id}, $name, $entityType, ${screens.size} screens, $languages)"

    /**
     * Logs an SQLException and returns -1 instead of a row count, so callers must check for -1 to
     * detect a failed refresh.
     */
    override fun refresh(): Int {
        return try {
            super.refresh()
        } catch (e: SQLException) {
            Log.w(TAG, "Failed to refresh Configuration!", e)
            -1
        }
    }

    companion object {
        const val TABLE_NAME = "configuration"
        private const val TAG = "Configuration"
    }
}
