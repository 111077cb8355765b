package pt.beware.common;

import static org.junit.Assert.assertEquals;

import com.renleren.common.BaseDatabase;
import com.renleren.common.LibraryTestApp;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pt.beware.RouteCore.DatabaseHelper;

/** Localization on RouteCore's database, as the app stores and reads its translations. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LibraryTestApp.class)
public class LocalizationTest {

    @After
    public void closeDatabase() {
        Localization.clearCurrentLanguage();
        BaseDatabase.getHelper().close();
    }

    private static Map<String, String> map(String... keyValues) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put(keyValues[i], keyValues[i + 1]);
        return m;
    }

    @Test
    public void lookupsFallBackToOtherLanguagesThenToTheFallback() {
        BaseDatabase.DBClass = DatabaseHelper.class;
        Map<String, Map<String, String>> translations = new HashMap<>();
        translations.put("EN-GB", map("hello", "Hello", "only_en", "Only English", "only_en2", "Also English"));
        translations.put("pt-br", map("hello", " Olá ", "bye", "Tchau"));
        Localization.storeTranslations(translations, "APP");

        // "pt" matches the stored "pt-br" by prefix; "EN-GB" was stored as "en"
        Localization.setLanguage("pt");
        assertEquals("pt-br", Localization.getCurrentLanguage());
        assertEquals("Olá", Localization.t("hello"));
        // the current language misses it: tOtherLangs tries pt-br, pt, en, then any language
        assertEquals("Only English", Localization.tOtherLangs("only_en"));
        // t stays in the current language (the app never lets it hit the database)
        assertEquals("", Localization.t("only_en2"));
        assertEquals("Hello", Localization.t("hello", "en"));
        assertEquals("fallback", Localization.tf("missing", "fallback"));
        assertEquals("", Localization.t("missing2"));

        Localization.setLanguage("EN");
        assertEquals("en", Localization.getCurrentLanguage());
        assertEquals("Hello", Localization.t("hello"));
        assertEquals("", Localization.t("bye"));
    }
}
