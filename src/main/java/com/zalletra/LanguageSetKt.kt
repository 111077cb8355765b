/*
 * Seeded with the current language, so every new subscriber at once gets the latest one.
 */
@file:JvmName("LanguageSetKt")

package com.zalletra

import com.renleren.common.utils.LocalizationUtils

import io.reactivex.subjects.BehaviorSubject

import pt.beware.common.Localization

val languageSubject: BehaviorSubject<LocalizationUtils.Lang> = BehaviorSubject.createDefault(Localization.getCurrentLang())
