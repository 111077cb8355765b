/*
 * Keeps ads in a JSON file in the app cache directory and fetches ads for a language.
 * loadCacheAndNetwork asks GuestHelper.get.getAds for the language, keeps the ads list from the
 * first emitted pair, and subscribes on the IO scheduler. loadCache and saveToCache read and write
 * the file with Gson. clearCache deletes the file and replaces the cache subject.
 */
package com.zalletra.ads

import com.renleren.common.CFApp
import com.renleren.common.utils.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.zalletra.guest.GuestHelper
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import kotlin.Pair
import pt.beware.common.Localization

class AdLoader {

    companion object {
        val TAG = AdLoader::class.java.simpleName

        /**
         * The path is fixed when the companion is first used, so CFApp.context must be set before
         * then.
         */
        val cacheFile = File(CFApp.context.cacheDir, "ads.json")

        private val type = object : TypeToken<List<Ad>>() {}.type

        @JvmStatic fun clearCache() {
            if (cacheFile.exists()) {
                cacheFile.delete()
                // The subject is replaced only when a file existed, so clearing with no file keeps
                // the current subject.
                cache = BehaviorSubject.create<AdsList>()
            }
        }

        /**
         * Returns null when no file exists; otherwise it returns whatever Gson parses from the
         * file.
         */
        fun loadCache(): AdsList? {
            if (!cacheFile.exists()) return null

            JsonReader(FileReader(cacheFile)).use { reader ->
                val list = Gson().fromJson<AdsList>(reader, AdsList::class.java)
                Log.d(TAG, "Loaded from cache: $list")
                return list
            }
        }

        fun saveToCache(data: AdsList) {

            JsonWriter(FileWriter(cacheFile)).use { writer ->
                Log.d(TAG, "Saving to cache: $data")
                Gson().toJson(data, type, writer)
            }

        }

        /**
         * Returns GuestHelper's observable unchanged, and each pair's second value is the ads
         * list.
         */
        fun loadNetworkFallbackToCache(language: String): Observable<Pair<String, AdsList>> = GuestHelper.get.getAds(language)

        private var cache: BehaviorSubject<AdsList> = BehaviorSubject.create()

        fun loadCacheAndNetwork(language: String? = Localization.getCurrentLanguage()): Single<AdsList> {

            Log.d(TAG, "loadCacheAndNetwork")

            // A null language gives an error Single rather than a thrown exception.
            if (language == null) return Single.error(IllegalArgumentException("Language is null"))
            // firstOrError emits NoSuchElementException if the source completes without a pair;
            // later pairs are ignored.
            return loadNetworkFallbackToCache(language)
                .map { it.second }.firstOrError()
                .subscribeOn(Schedulers.io())

        }
    }

}
