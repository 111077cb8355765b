package com.renleren.common.utils

import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import com.renleren.common.CFApp
import java.util.Locale

/**
 * Language codes ("en", "pt-br", "pt_BR") and the locales they stand for.
 */
object LocalizationUtils {

    /**
     * A language offered to the user, by its code. Equal codes, in any case, are the same language.
     */
    class Lang(val code: String) {

        val locale: Locale
            get() = getLocale(code)

        /**
         * The language's name in itself ("English", "português"), with the region when languages
         * differing only by region are offered ("português (Brasil)").
         */
        override fun toString(): String = if (showRegions) locale.getDisplayName(locale) else locale.getDisplayLanguage(locale)

        override fun equals(other: Any?): Boolean = other is Lang && other.code.equals(code, ignoreCase = true)

        override fun hashCode(): Int = code.toLowerCase(Locale.US).hashCode()

        companion object {

            private var showRegions = false

            /**
             * Regions are shown when some language is offered in more than one region.
             */
            @JvmStatic
            fun setShowRegions(langs: List<Lang>) {
                showRegions = langs.groupBy { it.locale.language }.values.any { it.size > 1 }
            }

            /**
             * The language that best fits the first locale that any fits: same language and region,
             * else same language. Null locales are skipped; with no fit, the first language.
             */
            @JvmStatic
            fun getBest(langs: List<Lang>, vararg locales: Locale?): Lang? {
                for (locale in locales) {
                    if (locale == null) continue
                    langs.firstOrNull { it.locale.language == locale.language && it.locale.country == locale.country }?.let { return it }
                    langs.firstOrNull { it.locale.language == locale.language }?.let { return it }
                }
                return langs.firstOrNull()
            }

            @JvmStatic
            fun makeLangs(codes: List<String>): List<Lang> = codes.map(::Lang)

            @JvmStatic
            fun toCodeList(langs: List<Lang>): List<String> = langs.map { it.code }
        }
    }

    /**
     * The locale for a code: "pt-br" and "pt_BR" give pt_BR, "en" gives en.
     */
    @JvmStatic
    fun getLocale(code: String): Locale {
        val parts = code.split('-', '_')
        return if (parts.size > 1) Locale(parts[0].toLowerCase(Locale.US), parts[1].toUpperCase(Locale.US)) else Locale(parts[0].toLowerCase(Locale.US))
    }

    /**
     * The device's locale, whatever language the app is set to.
     */
    @JvmStatic
    fun getSystemLocale(): Locale = Resources.getSystem().configuration.locale

    /**
     * Makes the language the default locale and the app's resources' locale.
     */
    @JvmStatic
    fun setSystemLanguage(code: String) {
        val locale = getLocale(code)
        Locale.setDefault(locale)
        val resources = CFApp.getContext().resources
        val configuration = Configuration(resources.configuration)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) configuration.setLocale(locale) else configuration.locale = locale
        @Suppress("DEPRECATION")
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }
}
