package com.zalletra

import android.content.Context

import com.renleren.common.utils.LocalizationUtils
import com.zalletra.services.Configuration
import com.zalletra.services.ConfigurationManager
import com.zalletra.settings.SettingsAdapter
import com.zalletra.util.TimeUtils

import pt.beware.common.Localization

/**
 * Holds the configured language list and switches the app language by list entry or by position.
 */
class LanguageSet(val context: Context, configuration: Configuration = ConfigurationManager.getConfiguration()!!) {

	val langs = configuration.langs
	/**
	 * Computed once at construction, and -1 when the current language is not in langs.
	 */
	val indexOfCurrentLang = langs.indexOf(Localization.getCurrentLang())

	fun setNewLanguage(lang: LocalizationUtils.Lang): LocalizationUtils.Lang {
		// Choosing the language already active returns at once, with no settings write or subject
		// emission.
		if (Localization.getLanguageCode() == lang.code) {
			return lang
		}

		Localization.setLanguage(lang.code)

		SettingsAdapter.setSystemLangInBackgroundIfGuestPhone(context, lang.code)

		// Localization is updated before this emission, so subscribers that read it see the new
		// language.
		languageSubject.onNext(lang)

		TimeUtils.resetFormattersLocale()

		return lang
	}

	fun setNewLanguage(position: Int): LocalizationUtils.Lang {
		// Throws IndexOutOfBoundsException when position is outside langs.
		return setNewLanguage(langs[position])
	}
}
