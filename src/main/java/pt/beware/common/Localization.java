package pt.beware.common;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renleren.common.BaseDatabase;
import com.renleren.common.CFApp;
import com.renleren.common.extensions.StringUtils;
import com.renleren.common.utils.CodeUtils;
import com.renleren.common.utils.LocalizationUtils;
import com.renleren.common.utils.Log;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Used to translate strings.
 */
public final class Localization {

    private static final String TAG = "Localization";
    @NonNull
    private static final Map<String, String> STRINGS_CACHE = new HashMap<>();
    private static String sDefaultLanguage;
    private static Locale sCurrentLocale;
    private static String sCurrentLang;
    private static SharedPreferences s_preferences;
    private static LocalizationUtils.Lang sLang;
    private static boolean s_debug;
    private static boolean s_showMissing;
    private static boolean s_canHitDb;
    private static String sFutureLanguage;

    private Localization() {
    }

    // Starting

    /**
     * Initializes the localization by hydrating the language cache if necessary.
     * <p>
     * Will set the language passed through {@link #setLanguage(String)} if any, or the stored
     * language for next launches or if there isn't one, the default set with {@link
     * #setDefaultLanguage(String)}.
     */
    public static void init() {
        // A language requested before the database existed takes priority over the stored one. For
        // it to apply, init must run after the database helper is ready.
        if (sFutureLanguage != null) {
            setLanguage(sFutureLanguage);
            //noinspection AssignmentToNull
            sFutureLanguage = null;
        } else {
            setLanguageCode(getLanguageCode());
        }
    }

    /**
     * @param showMissing if true:
     *                    Missing translations will return the key, or via {@link #tf(String)} the
     *                    language code and key, e.g 'en:The Key'.
     *                    Helps to identify missing translations.
     */
    public static void setShowMissing(boolean showMissing) {
        s_showMissing = showMissing;
    }

    private static SharedPreferences getUserPreferences() {
        if (s_preferences == null) {
            s_preferences = CFApp.getUserPreferences("LangPrefs");
        }
        return s_preferences;
    }


    /**
     * Default Language in case none is selected or stored.
     */
    public static void setDefaultLanguage(String defaultLanguage) {
        sDefaultLanguage = defaultLanguage;
    }

    // Getting Language

    private static RuntimeExceptionDao<LocalizationEntry, String> getLocalizationDao() {
        return BaseDatabase.getRTDao(LocalizationEntry.class);
    }

    private static final String KEY_LANGUAGE = "LANGUAGE";

    /**
     * Get stored language so the value is persisted and can load it right away, even if translations
     * isn't ready.
     */
    @Nullable
    public static String getLanguageCode() {
        // Falls back to the default language when none is stored. It is null when neither exists,
        // e.g. after clearCurrentLanguage.
        return getUserPreferences().getString(KEY_LANGUAGE, sDefaultLanguage);
    }


    private static void clearLanguagePreference() {
        getUserPreferences().edit().remove(KEY_LANGUAGE).apply();
    }

    /**
     * Sets the language and the translations cache will load the DB translations.
     */
    public static void setLanguage(@NonNull String languageCode) {
        // Without a database helper the code is only remembered; nothing is stored or loaded until
        // init runs.
        if (BaseDatabase.getHelper() == null) {
            // The code that sets the lang was called before the base db was initializing.
            // Will re-call this after DB is initialized. Otherwise will fill cache with default language.
            sFutureLanguage = languageCode;
        } else {
            // Resolves the request to a language code present in the table before it is persisted,
            // e.g. "PT" to "pt", or "pt" to "pt-br".
            languageCode = fixCode(languageCode);
            Log.i(TAG, "Setting Language to " + languageCode);
            Log.put(TAG, "Language", languageCode);
            getUserPreferences().edit().putString(KEY_LANGUAGE, languageCode).apply();
            setLanguageCode(languageCode);
        }
    }

    /**
     * Sets the current language to null.
     */
    public static void clearCurrentLanguage() {
        clearCache();
        clearLanguagePreference();
        // The default is cleared too, so getLanguageCode returns null until a new default or
        // language is set.
        sCurrentLang = sDefaultLanguage = null;
        sCurrentLocale = null;
        sFutureLanguage = null;
        sLang = null;
    }

    /**
     * Unlike setLanguage, the code is stored as given, without matching it against the stored
     * languages.
     */
    public static void setCorrectLanguage(String languageCode) {
        if (BaseDatabase.getHelper() == null) {
            // The code that sets the lang was called before the base db was initializing.
            // Will re-call this after DB is initialized. Otherwise will fill cache with default language.
            sFutureLanguage = languageCode;
        } else {
            // Clearing first makes the next translate refill the cache, even when the code equals
            // the current one and setLanguageCode skips reloading.
            clearCache();
            getUserPreferences().edit().putString(KEY_LANGUAGE, languageCode).apply();
            setLanguageCode(languageCode);
        }
    }

    private static String fixCode(String languageCode) {
        RuntimeExceptionDao<LocalizationEntry, String> dao = getLocalizationDao();
        String lang = null;
        try {
            QueryBuilder<LocalizationEntry, String> queryBuilder = dao.queryBuilder();
            // One row per distinct language.
            queryBuilder.groupBy(LocalizationEntry.LANG);
            for (LocalizationEntry entry : queryBuilder.query()) {
                // An exact match ignores case, and it wins even after a prefix match was found.
                if (entry.lang.equalsIgnoreCase(languageCode)) {
                    // exact request, return it.
                    return entry.lang;
                }
                if (lang == null) {
                    // The prefix test is case-sensitive, and only the first prefix match is kept.
                    if (entry.lang.startsWith(languageCode)) {
                        // will keep looking to try to find an exact case-insensitive match.
                        lang = entry.lang;
                    }
                }
            }
        } catch (SQLException e) {
            Log.e(TAG, "Exception", e);
        }
        if (lang == null) {
            // found nothing, return requested value.
            Log.w(TAG, "Could not match Lang " + languageCode);
            return languageCode;
        }
        return lang;
    }

    /**
     * Temporarily changes the language code without changing the stored selection. Used to show the
     * UI in a foreign language.
     */
    public static void setTemporaryLanguageCode(String languageCode) {
        // The preference is not written, so the next init restores the stored language.
        languageCode = fixCode(languageCode);
        Localization.setLanguageCode(languageCode);
    }

    private static void setLanguageCode(@NonNull String languageCode) {
        // Reached from init when no language is stored and no default is set.
        if (languageCode == null) {
            Log.w(TAG, "setLanguageCode(null) does nothing…");
            return;
        }

        if (BaseDatabase.getHelper() == null) {
            // The code that sets the lang was called before the base db was initializing.
            // Will re-call this after DB is initialized. Otherwise will fill cache with default language.
            sFutureLanguage = languageCode;
            return;
        }

        // Comparisons with the current language and cache loads use the lower-case code; only the
        // system language receives the code as given.
        String lowerCode = languageCode.toLowerCase();

        Log.i(TAG, "Setting Language Code: " + lowerCode);
        // Setting the same language again keeps the cache and does no reload.
        if (!lowerCode.equals(sCurrentLang)) {
            LocalizationUtils.setSystemLanguage(languageCode);
            // Rebuilt lazily by getCurrentLang from the new code.
            sLang = null;
            sCurrentLang = lowerCode;
            sCurrentLocale = LocalizationUtils.getLocale(lowerCode);
            clearCache();
            fillCache();
        }
    }

    @Nullable
    public static String getCurrentLanguage() {
        if (sCurrentLang == null) {
            // If the database is not ready, the code is deferred and this still returns null.
            String languageCode = getLanguageCode();
            if (languageCode != null) {
                setLanguageCode(languageCode);
            }
        }
        return sCurrentLang;
    }

    @Nullable
    public static Locale getCurrentLocale() {
        if (sCurrentLocale == null) {
            String language = getCurrentLanguage();
            if (language != null) {
                sCurrentLocale = LocalizationUtils.getLocale(language);
            }
        }
        return sCurrentLocale;
    }

    @Nullable
    public static LocalizationUtils.Lang getCurrentLang() {
        if (sLang == null) {
            String language = getCurrentLanguage();
            if (language != null) {
                sLang = new LocalizationUtils.Lang(language);
            }
        }
        return sLang;
    }

    // Storing

    public static List<String> languagesForKey(String key) {
        RuntimeExceptionDao<LocalizationEntry, String> dao = getLocalizationDao();
        List<String> langs = new ArrayList<>();
        try {
            List<LocalizationEntry> listEntries = dao.queryForEq(LocalizationEntry.KEY, key);
            for (LocalizationEntry entry : listEntries) {
                langs.add(entry.lang);
            }
            return langs;
        } catch (Exception e) {
            Log.e(TAG, "Exception @ languagesForKey", e);
            return new ArrayList<>();
        }
    }

    // Reading

    private static void clearCache() {
        Log.v(TAG, "Clearing language cache.");
        STRINGS_CACHE.clear();
    }

    private static void fillCache() {
        if (sCurrentLang == null) return;
        Log.v(TAG, "Will cache localization strings for " + sCurrentLang);
        RuntimeExceptionDao<LocalizationEntry, String> dao = getLocalizationDao();
        final List<LocalizationEntry> list;
        try {
            Where<LocalizationEntry, String> where = dao.queryBuilder().where();
            where.eq(LocalizationEntry.LANG, sCurrentLang);
            list = where.query();
        } catch (SQLException e) {
            Log.e(TAG, "Exception @ setCache", e);
            return;
        }

        // Only the refill is synchronized; other reads and writes of the cache are not.
        synchronized (STRINGS_CACHE) {
            STRINGS_CACHE.clear();
            for (LocalizationEntry entry : list) {
                STRINGS_CACHE.put(entry.key, entry.translation);
            }
        }

        Log.v(TAG, "Cached " + STRINGS_CACHE.size() + " strings : " + sCurrentLang);
    }


    /**
     * Translate Key
     *
     * @param key      key to look for translation
     * @param lang     language to translate to
     * @param fallback fallback to return
     * @return translation
     */
    @NonNull
    public static String translate(String key, @NonNull String lang, @Nullable final String fallback, boolean hitDb) {

        // A null key logs a stack trace and yields an empty string, never the fallback.
        if (key == null) {
            Log.w(TAG, "", new RuntimeException("key is null"));
            return "";
        }

        String text;

        // Refills after a clear, e.g. after storeTranslations touched the current language.
        if (sCurrentLang != null && STRINGS_CACHE.isEmpty()) {
            fillCache();
        }

        // Same-language lookups use plain keys; any other language goes through the "lang=>key"
        // entries.
        if (CodeUtils.equals(lang, sCurrentLang)) {
            text = STRINGS_CACHE.get(key);
            if (text == null) {

                // The mid-launch translation is not in the cache (not downloaded yet).
                // But if it was not in the cache when it translation set,
                // it's irrelevant to hit the db for each string.
                if (hitDb || sCurrentLang == null || !lang.equals(sCurrentLang) || STRINGS_CACHE.isEmpty()) {
                    text = getTranslation(key, lang, fallback);
                }
                if (text == null) {
                    if (fallback != null) text = fallback;
                    else text = s_showMissing ? key : "";
                    // The miss is cached with the value returned now, so a later call with a
                    // different fallback gets this first one.
                    STRINGS_CACHE.put(key, text);
                    Log.v(TAG, "Translation " + lang + ":" + key + " wasn't found. Returning key/fallback.");
                }
            }
            // The "T:" marker is added only on this branch.
            return s_debug ? "T:" + text : text;
        } else {
            // E.g. "fr=>title", which is kept apart from current-language keys in the same map.
            String cacheKey = lang + "=>" + key;
            text = STRINGS_CACHE.get(cacheKey);
            if (text != null) return text;

            text = getTranslation(key, lang, fallback);
            // Fallbacks and bare keys are cached here too, until the next clear.
            STRINGS_CACHE.put(cacheKey, text);
            return text;
        }
    }

    private static String getTranslation(@NonNull String key, String lang, @Nullable String fallback) {
        if (lang == null) {
            Log.w(TAG, "Please set the current Language!");
        }
        Log.v(TAG, "Hitting the DB for the translation of '" + key + "' to " + lang);
        RuntimeExceptionDao<LocalizationEntry, String> dao = getLocalizationDao();
        QueryBuilder<LocalizationEntry, String> builder = dao.queryBuilder();
        LocalizationEntry entry;
        try {
            // The prefix pattern matches the entry with or without a connection suffix; the first
            // row found is used.
            builder.where().like("id", LocalizationEntry.makeSearchId(key, lang));
            entry = builder.queryForFirst();
        } catch (SQLException e) {
            Log.e(TAG, "" + e.getMessage(), e);
            // A query error returns the key, not the fallback.
            return key;
        }

        if (entry == null) {
            // When there is no entry in the requested language, a row for the key in any language
            // is accepted.
            try {
                QueryBuilder<LocalizationEntry, String> builder2 = dao.queryBuilder();
                builder2.where().eq(LocalizationEntry.KEY, key);
                entry = builder2.queryForFirst();
            } catch (SQLException e) {
                Log.e(TAG, "" + e.getMessage(), e);
                return key;
            }
        }

        if (entry != null) {
            Log.v(TAG, "Found " + entry.id);
            return entry.translation;
        }

        return fallback != null ? fallback : key;
    }

    /**
     * Tries each language in order and returns the first match. An empty code gives the pattern
     * "key_%", which matches any language.
     */
    private static String getTranslation(@NonNull String key, @Nullable String fallback, String... languages) {
        Log.v(TAG, "Hitting the DB for the translation of '" + key + "' to " + Arrays.toString(languages));
        RuntimeExceptionDao<LocalizationEntry, String> dao = getLocalizationDao();

        // where() starts a fresh clause on each call, so one builder serves every language.
        QueryBuilder<LocalizationEntry, String> builder = dao.queryBuilder();

        for (String lang : languages) {
            LocalizationEntry entry;
            try {
                builder.where().like("id", LocalizationEntry.makeSearchId(key, lang));
                entry = builder.queryForFirst();
            } catch (SQLException e) {
                Log.e(TAG, "" + e.getMessage(), e);
                // An error stops the search and returns the key without trying the remaining
                // languages.
                return key;
            }
            if (entry != null) {
                Log.v(TAG, "Found " + entry.id);
                return entry.translation;
            }
        }

        return fallback != null ? fallback : key;
    }


    static void storeTranslations(Map<String, Map<String, String>> translationsMap) {
        storeTranslations(translationsMap, null);
    }

    /**
     * Stores translations given as a map of language code to a map of key to translation.
     *
     * @param translationsMap translations by language code
     * @param connection      connection the translations belong to
     */
    public static void storeTranslations(Map<String, Map<String, String>> translationsMap, @Nullable String connection) {
        RuntimeExceptionDao dao = getLocalizationDao();

        // A one-element array, because the lambda can only capture effectively final locals.
        final boolean[] currentLangInvalidated = {false};

        dao.callBatchTasks(() -> {
            int i = 0;
            for (Map.Entry<String, Map<String, String>> langByCode : translationsMap.entrySet()) {
                // Lower-cased to match sCurrentLang, which setLanguageCode stores in lower case.
                String langCode = langByCode.getKey().toLowerCase();

                // "en-gb" is stored as "en"
                if (langCode.equals("en-gb")) {
                    langCode = "en";
                }

                Log.d(TAG, "Storing translations for lang: " + langCode);

                // Any batch invalidates the cache, since other languages are cached as "lang=>key".
                currentLangInvalidated[0] = true;

                for (Map.Entry<String, String> translationByValue : langByCode.getValue().entrySet()) {
                    LocalizationEntry entry = new LocalizationEntry(translationByValue.getKey(), langCode, translationByValue.getValue(), connection);
                    // Sums what each store reports, for the log below.
                    i += entry.store(dao);
                }
            }
            Log.v(TAG, i + " localized texts entered for connection " + connection);
            return null;
        });

        if (currentLangInvalidated[0]) {
            STRINGS_CACHE.clear();
        }

    }

    public static boolean hasTranslations() {
        return !isEmpty();
    }

    public static boolean isEmpty() {
        RuntimeExceptionDao<LocalizationEntry, String> dao = getLocalizationDao();
        // True only when the table holds no rows in any language.
        return dao.countOf() == 0;
    }

    public static boolean hasTranslationsForConnection(String connection) {
        Log.d(TAG, "DELETING " + connection);
        RuntimeExceptionDao<LocalizationEntry, String> dao = getLocalizationDao();
        QueryBuilder<LocalizationEntry, String> builder = dao.queryBuilder();
        try {
            builder.where().eq(LocalizationEntry.CONNECTION_CN, connection);
            builder.limit(1L);
            return builder.countOf() > 0;
        } catch (SQLException e) {
            Log.e(TAG, "" + e.getMessage(), e);
            // A query error reports no translations.
            return false;
        }
    }


    // Deleting.


    public static void deleteTranslationsForConnection(String connection) {
        Log.d(TAG, "DELETING " + connection);
        RuntimeExceptionDao<LocalizationEntry, String> dao = getLocalizationDao();
        DeleteBuilder<LocalizationEntry, String> builder = dao.deleteBuilder();
        try {
            builder.where().eq(LocalizationEntry.CONNECTION_CN, connection);
            builder.delete();
        } catch (SQLException e) {
            Log.e(TAG, "" + e.getMessage(), e);
        }
    }

    public static void deleteTranslationsForConnection(List<String> connections) {
        Log.d(TAG, "DELETING " + connections);
        RuntimeExceptionDao<LocalizationEntry, String> dao = getLocalizationDao();
        DeleteBuilder<LocalizationEntry, String> builder = dao.deleteBuilder();
        try {
            builder.where().in(LocalizationEntry.CONNECTION_CN, connections);
            builder.delete();
        } catch (SQLException e) {
            Log.e(TAG, "" + e.getMessage(), e);
        }
    }


    // translations


    public static void t(ViewGroup root, int... ids) {
        for (int id : ids) {
            TextView textView = (TextView) root.findViewById(id);
            if (textView != null) {
                // The text currently shown is used as the key and replaced in place, so a second
                // call looks up the translated text as a key.
                textView.setText(t(String.valueOf(textView.getText())));
            }
        }
    }

    public static void t(TextView... views) {
        if (views != null) {
            for (TextView view : views) {
                if (view != null) {
                    view.setText(t(String.valueOf(view.getText())));
                }
            }
        }
    }

    public static String t(String key) {
        return translate(key, sCurrentLang, null, s_canHitDb);
    }

    public static String t(String key, String language) {
        return translate(key, language, null, s_canHitDb);
    }

    /** T to fallback; returns key */
    @NonNull
    public static String tf(String key) {
        // Without a current language the key comes back without a lookup. With showMissing, a miss
        // reads like "en:The Key".
        return sCurrentLang != null ? translate(key, sCurrentLang, s_showMissing ? sCurrentLang + ":" + key : key, s_canHitDb) : key;
    }


    // Additional

    /**
     * T to fallback EN
     */
    @NonNull
    public static String tfEN(String key) {
        // Always hits the database on a cache miss, and returns the key when nothing is found.
        return translate(key, "en", key, true);
    }

    /**
     * Translates to current language, or to any other language except the fallback.
     * If this fails, will try fallback (usually used for EN).
     * <p>
     * So this method is useful when the language is not supported yet.
     */
    @NonNull
    public static String tOtherLangs(String key) {
        String text = null;
        if (sCurrentLang != null) {
            if (STRINGS_CACHE.isEmpty()) {
                fillCache();
            }
            text = STRINGS_CACHE.get(key);

            if (text != null) {
                return text;
            }

            // E.g. "pt-br" tries "pt-br", "pt", "en" and finally any language; shorter codes skip
            // the base-language step.
            if (sCurrentLang.length() >= 5) {
                text = getTranslation(key, null, sCurrentLang, sCurrentLang.substring(0, 2), "en", "");
            } else {
                text = getTranslation(key, null, sCurrentLang, "en", "");
            }
        }
        // Reached when there is no current language.
        if (text == null) {
            text = getTranslation(key, null, "en", "");
        }

        // Stored under the plain key, so later current-language lookups of the key return this
        // value even if it is English or the key itself.
        STRINGS_CACHE.put(key, text);
        return text;
    }


    /** T to fallback */
    @NonNull
    public static String tf(String key, @NonNull String fallback) {
        // Without a current language the fallback is returned without a lookup.
        return sCurrentLang != null ? translate(key, sCurrentLang, fallback, s_canHitDb) : fallback;
    }

    /** T to T to fallback */
    public static String ttf(@Nullable String key, @NonNull String fallbackKey) {
        // Blank translations count as missing, just like absent ones.
        String tOrNull = tOrNull(key);
        if (tOrNull != null) return tOrNull;
        return tf(fallbackKey);
    }

    /** T to T to fallback */
    public static String ttf(String key, @NonNull String key2, @NonNull String fallback) {
        String tOrNull = tOrNull(key);
        if (tOrNull != null) return tOrNull;
        return tf(key2, fallback);
    }

    /** Returns null if a translation is not found. */
    @Nullable
    public static String tOrNull(@Nullable String key) {
        // A miss is cached as "", so later t or tf calls for the same key return "" as well.
        return key == null ? null : StringUtils.stripToNull(Localization.translate(key, sCurrentLang, "", s_canHitDb));
    }

    /** Tries translating to current language and then any available language. */
    public static String anyTranslation(String key) {
        // With no current language "en" is used, and a miss falls through to any language holding
        // the key.
        return translate(key, StringUtils.defaultString(sCurrentLang, "en"), null, true);
    }

    /**
     * Loads into the cache all the translations for a specific connection
     */
    public static void cacheConnection(String connection) {
        // Adds only rows in the current language, under plain keys. A cache that was empty before
        // is no longer refilled by translate afterwards, because it is now non-empty.
        for (LocalizationEntry entry : getTranslationsForConnection(connection)) {
            STRINGS_CACHE.put(entry.key, entry.translation);
        }
    }

    @NonNull
    private static List<LocalizationEntry> getTranslationsForConnection(String connection) {
        try {
            RuntimeExceptionDao<LocalizationEntry, String> dao = getLocalizationDao();
            QueryBuilder<LocalizationEntry, String> qBuilder = dao.queryBuilder();
            Where<LocalizationEntry, String> where = qBuilder.where();
            where.eq(LocalizationEntry.CONNECTION_CN, connection).and().eq(LocalizationEntry.LANG, sCurrentLang);
            return qBuilder.query();
        } catch (SQLException e) {
            Log.e(TAG, "" + e.getMessage(), e);
            return Collections.emptyList();
        }
    }

    /** Deletes any connection translations. */
    public static void deleteByConnection(Collection<? extends Connection> connections) {
        ArrayList<String> names = new ArrayList<>();
        for (Connection c : connections) {
            names.add(c.getTranslationConnection());
        }
        // Rows are deleted by the name each item reports, so items sharing a name share the
        // deletion.
        deleteTranslationsForConnection(names);
    }

    public static boolean canHitDb() {
        return s_canHitDb;
    }

    /**
     * Controls whether t, tf and tOrNull may query the database on a cache miss in the current
     * language.
     */
    public static void setCanHitDb(boolean canHitDb) {
        s_canHitDb = canHitDb;
    }

    /** Used by a class to advertise what it's translation connection is. */
    public interface Connection {
        /** The connection this item has to translations */
        String getTranslationConnection();
    }
}
