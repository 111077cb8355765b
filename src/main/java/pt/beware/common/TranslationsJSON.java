package pt.beware.common;

import android.support.annotation.Nullable;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Translations as the server sends them: language code to (key to text), for example
 * {"en": {"Label_x": "Hello"}, "pt": {"Label_x": "Olá"}}.
 */
public class TranslationsJSON extends HashMap<String, Map<String, String>> {

    /** Stores all the texts with no connection. */
    public void store() {
        Localization.storeTranslations(this);
    }

    /** Stores all the texts under the given connection. */
    public void store(@Nullable String connection) {
        Localization.storeTranslations(this, connection);
    }

    /**
     * The key's text in the current language, else in English, else in any language that has it;
     * the key itself when none has it.
     */
    public String getSomeTranslation(String key) {
        String text = textIn(Localization.getCurrentLanguage(), key);
        if (text != null) return text;
        text = textIn("en", key);
        if (text != null) return text;
        for (Map<String, String> texts : values()) {
            if (texts != null && texts.get(key) != null) return texts.get(key);
        }
        return key;
    }

    @Nullable
    private String textIn(@Nullable String language, String key) {
        if (language == null) return null;
        for (Map.Entry<String, Map<String, String>> entry : entrySet()) {
            if (language.equalsIgnoreCase(entry.getKey()) && entry.getValue() != null) return entry.getValue().get(key);
        }
        return null;
    }

    /** Drops the languages whose code (compared ignoring case) is not among the given ones. */
    public void retainLanguages(Collection<String> languages) {
        final Collection<String> lower = new HashSet<>();
        for (String language : languages) lower.add(language.toLowerCase(Locale.US));
        for (Iterator<String> it = keySet().iterator(); it.hasNext(); ) {
            if (!lower.contains(it.next().toLowerCase(Locale.US))) it.remove();
        }
    }

    /** The whole answer of the translations request (and of the bundled translationlabels.json). */
    public static class TranslationsContainerJSON {
        public TranslationsJSON translations;
    }
}
