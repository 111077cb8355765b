/*
 * Defines the ORMLite row for one translation: a trimmed key, a language code, the translated text
 * and an optional connection name. The primary id joins key, language and connection, so the same
 * key and language can be stored once per connection. makeSearchId gives the LIKE pattern that
 * Localization uses to find any of those rows by key and language.
 */
package pt.beware.common;

import android.support.annotation.Nullable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = LocalizationEntry.TABLE_NAME)
public class LocalizationEntry extends BaseSync<LocalizationEntry, String> {
    public static final String CONNECTION_CN = "connection";
    public static final String LANG = "lang";
    public static final String KEY = "key";

    public static final String TABLE_NAME = "LocalizationEntry";

    @DatabaseField(id = true)
    public String id;

    @DatabaseField(canBeNull = false, index = true)
    public String lang;

    @DatabaseField(canBeNull = false, index = true)
    public String key;

    @DatabaseField(dataType = DataType.LONG_STRING)
    public String translation;

    @DatabaseField(columnName = CONNECTION_CN)
    public String connection;


    LocalizationEntry() {
        // needed by the database
    }

    @Deprecated
    public LocalizationEntry(String key, String lang, String value) {
        this(key, lang, value, null);
    }

    /**
     * Both key and value are trimmed, and id is built from the trimmed key so it matches the
     * stored key; a null key or value throws NullPointerException here.
     */
    public LocalizationEntry(String key, String lang, String value, @Nullable String connection) {
        key = key.trim();
        this.id = makeId(key, lang, connection);
        this.key = key;
        this.lang = lang;
        this.translation = value.trim();
        this.connection = connection;
    }

    @Override
    public String getId() {
        return id;
    }

    static String makeId(String key, String lang, @Nullable String connection) {
        // Example: key "Hello", lang "en" and connection "shop" give "Hello_en_shop"; with no
        // connection the id is "Hello_en".
        return key + "_" + lang
                + (connection != null ? "_" + connection : "");
    }

    public LocalizationEntry(String lang) {
        this.lang = lang;
    }

    public static String makeSearchId(String key, String language) {
        // Trailing "%" is a LIKE wildcard, so "Hello_en%" matches both "Hello_en" and
        // "Hello_en_shop".
        return key + "_" + language + "%";
    }

}
