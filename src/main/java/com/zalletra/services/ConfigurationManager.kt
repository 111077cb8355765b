/*
 * Keeps one app Configuration in memory, loads it lazily from the database and refreshes it from
 * the API. Reads go through getConfiguration, which caches the first stored row.
 * fetchConfiguration calls the API, then processFetchedConfig writes the configuration, its
 * request and rating types and its translations. Every change of the cached value goes through
 * setConfiguration, which also emits on subject. The color getters assume a configuration can be
 * found.
 */
package com.zalletra.services

import android.graphics.Color
import bolts.Task
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.renleren.common.utils.NetworkingUtils
import com.renleren.common.utils.Result
import com.zalletra.common.Registry
import com.zalletra.guest.GuestHelper
import com.zalletra.screens.model.AppScreen
import io.reactivex.subjects.BehaviorSubject
import java.sql.SQLException
import kotlin.jvm.JvmStatic
import pt.beware.common.Localization

object ConfigurationManager {
  private const val TAG = "ConfigurationManager"

  private var configuration: Configuration? = null
  /**
   * A BehaviorSubject replays its latest emission to new subscribers, so a late subscriber still
   * receives the current value, or the null wrapped by clear.
   */
  val subject: BehaviorSubject<Result<Configuration>> = BehaviorSubject.create()

  private fun setConfiguration(value: Configuration?) {
    configuration = value
    subject.onNext(Result<Configuration>(value))
  }

  /**
   * Each color getter goes through getConfiguration and throws a NullPointerException when neither
   * memory nor the database holds a configuration.
   */
  val mainColor: Int @JvmStatic get() = getConfiguration()!!.hexMain
  val inactiveColor: Int @JvmStatic get() = getConfiguration()!!.hexInactive
  val backgroundColor: Int @JvmStatic get() = getConfiguration()!!.hexBackground
  val mainTextColor: Int @JvmStatic get() = getConfiguration()!!.hexMainText
  val secondaryColor: Int @JvmStatic get() = getConfiguration()!!.hexSecondary
  val subtitleColor: Int @JvmStatic get() = getConfiguration()!!.hexSubtitle


  @JvmStatic fun getConfiguration(): Configuration? {
    // treating configuration as a cache
    configuration?.let { return it }
    val dao = AppDatabaseHelper.getConfigurationDao()
    var conf: Configuration? = null
    try {
      // An empty table yields null. Null is not cached, so the next call queries the database
      // again.
      conf = dao.queryForAll().firstOrNull()
    } catch (e: Exception) {
      // A failed read empties the Configuration table so the next fetch can store a fresh row;
      // conf stays null.
      try {
        Log.i(TAG, "Clearing the Configuration table [${e.message?.take(200)}]")
        dao.deleteBuilder().delete()
      } catch (e1: SQLException) {
        Log.w(TAG, e)
      }
    }
    setConfiguration(conf)
    return conf
  }


  /**
   * Drops only the in-memory copy and the translations hash, so a later updateTranslations
   * rewrites the translations. The stored row remains, and the next getConfiguration reloads it.
   */
  @JvmStatic fun clear() {
    setConfiguration(null)
    Registry.translationsHashCode = null
  }

  /**
   * When offline, falls back to the cached or stored configuration, and fails with
   * NotConnectedException if there is none.
   */
  fun tryFetchConfiguration(): Task<Configuration> =
    if (NetworkingUtils.isConnectedToANetwork())
      fetchConfiguration()
    else
      getConfiguration()?.let { Task.forResult(it) } ?: Task.forError(NetworkingUtils.NotConnectedException())

  /** The configuration step of the sync: fetches and stores the configuration of the app id. */
  fun configurationSyncTask(): Task<Configuration> = fetchConfiguration()

  fun fetchConfiguration(): Task<Configuration> {
    // nothing stored in the DB but still held in memory: drop it
    if (AppDatabaseHelper.getConfigurationDao().countOf() <= 0L && configuration != null) {
      setConfiguration(null)
      Registry.translationsHashCode = null
    }

    // fetch configuration and then store in DB
    return API.configuration.onSuccess { processFetchedConfig(it.result) }
  }

  /**
   * Processes the Configuration data fetched from the API.
   * 1. Stores the Configuration in the DB along with the related Rating Types and Request Types
   * 2. Deletes the previous Configuration (and these related entities).
   * 3. Stores the Translation in the DB.
   *
   * Note: Updates the translations hash code in the Registry if it has changed.
   */
  internal fun processFetchedConfig(data: ConfigurationData): Configuration? {
    Log.i(TAG, "${data.configuration}")
    // Destructuring follows the component order of data.configuration.
    val (conf, app, screens, requestTypes, ratingTypes, languages) = data.configuration

    // With no languages, all translations are kept; otherwise only the listed languages remain.
    if (languages.isEmpty()) CodeUtils.ltoast("NO LANGUAGES SET!")
    else data.translations.retainLanguages(languages)

    // Registry.appId must already be set, or the !! throws.
    convertJsonConfToDb(Registry.appId!!, conf, app, screens, languages).let { c ->
      val configurationDao = AppDatabaseHelper.getConfigurationDao()

      configurationDao.createOrUpdate(c)
      // Leaves c as the only row, which getConfiguration's firstOrNull relies on.
      configurationDao.deleteOthers(c)

      // When ratings are hidden, the stored rating types are left untouched.
      if (GuestHelper.get().showPlaceRatings()) {
        ratingTypes.forEach { it.configuration = c }
        AppDatabaseHelper.getRatingsTypesDao().store(ratingTypes)
      }

      requestTypes.forEach { it.configuration = c }
      AppDatabaseHelper.getRequestTypesDao().store(requestTypes)

      // Clearing the cache and refreshing reloads c from the database before it is published.
      configurationDao.clearObjectCache()
      configurationDao.refresh(c)

      setConfiguration(c)

      updateTranslations(data)

      Log.put(TAG, "Configuration", configuration!!.toString())
    }

    return configuration
  }

  private fun updateTranslations(data: ConfigurationData) {
    // The old hash counts only while Localization still holds translations for "Configuration";
    // otherwise it is null and forces a rewrite. For example, a stored 42 with translations
    // present and a new hash of 42 skips the rewrite.
    val hashOld = Registry.translationsHashCode.takeIf { Localization.hasTranslationsForConnection("Configuration") }

    val hashNew = data.translations.hashCode()

    Log.i(TAG, "TRANSLATIONS HASH OLD: " + hashOld)
    Log.i(TAG, "TRANSLATIONS HASH NEW: " + hashNew)

    if (hashOld == null || hashOld != hashNew) {
      Localization.deleteTranslationsForConnection("Configuration")
      data.translations.store("Configuration")
      Registry.translationsHashCode = hashNew
    }
  }

  // null when the text isn't a valid color
  private inline fun String.parseColor(): Int? =
    try {
      // Any failure, such as an unknown color name, yields null, so the caller uses its default.
      Color.parseColor(this)
    } catch (e: Throwable) {
      null
    }

  /**
   * Missing or unparsable colors fall back to fixed ARGB defaults. Languages ["en","pt"] are
   * stored as "en,pt".
   */
  private fun convertJsonConfToDb(
    appId: Int,
    c: ConfigurationEntity,
    app: ConfigurationApplication,
    screens: List<AppScreen>,
    availableLanguages: List<String>
  ) = Configuration(
    appId,
    c.id,
    c.nameCode,
    c.descriptionCode,
    c.entityTypeId,
    c.logoBC,
    c.logoSC,
    app.id,
    app.hexBackground?.parseColor() ?: 0xFF242325.toInt(),
    app.hexMain?.parseColor() ?: 0xFFEB645B.toInt(),
    app.hexMainText?.parseColor() ?: 0xFF808080.toInt(),
    app.hexSecondary?.parseColor() ?: 0xFFFFFFFF.toInt(),
    app.hexSubtitle?.parseColor() ?: 0xFF878585.toInt(),
    app.hexInactive?.parseColor() ?: 0xFFFFFFFF.toInt(),
    app.multimediaBackground,
    app.multimediaSplashScreen,
    ArrayList(screens),
    availableLanguages.joinToString(",")
  )
}
