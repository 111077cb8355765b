/*
 * Kotlin property delegates that bind a property to one SharedPreferences key, reading through
 * getValue and writing through an edit committed with apply. Each access finds the store from the
 * owning object: a PrefsHelper's prefs, or the owner itself if it is a SharedPreferences; any
 * other owner throws IllegalStateException (LocationPref logs and returns null instead). The key
 * is the optional name argument or, when none is given or the class has no such argument, the
 * Kotlin property name, so renaming a property changes the key it reads. Nullable delegates mark
 * absence either by removing the key or by storing a sentinel value.
 */
package com.renleren.common

import android.content.SharedPreferences
import android.location.Location
import com.renleren.common.utils.Log
import java.util.Date
import kotlin.reflect.KProperty

interface PrefsHelper {

    /**
     * Store that every delegate uses when its owner is a PrefsHelper; reset clears this same
     * store.
     */
    val prefs : SharedPreferences

    /**
     * Removes every key in prefs, including those written by delegates on this owner; apply makes
     * reads see the empty state at once while the disk write happens in the background.
     */
    fun reset() {
        val edit = prefs.edit()
        edit.clear()
        edit.apply()
    }

    /**
     * Nullable string delegate; writing null passes null to putString, which SharedPreferences
     * treats as removing the key, so the next read returns null.
     */
    class StringPref(val name: String? = null) {
        operator fun getValue(thisRef: Any, property: KProperty<*>): String? {
            val prefs = when(thisRef) {
                is PrefsHelper -> thisRef.prefs
                is SharedPreferences -> thisRef
                else -> throw IllegalStateException("Can't access SharedPreferences object.")
            }
            return prefs.getString(name ?: property.name, null)
        }

        operator fun setValue(thisRef: Any, property: KProperty<*>, value: String?) {
            val prefs = when(thisRef) {
                is PrefsHelper -> thisRef.prefs
                is SharedPreferences -> thisRef
                else -> throw IllegalStateException("Can't access SharedPreferences object.")
            }
            val edit = prefs.edit()
            edit.putString(name ?: property.name, value)
            edit.apply()
        }
    }

    /**
     * Always keys on the property name, since it takes no name argument; an absent key reads as
     * null.
     */
    class StringSetPref {
        operator fun getValue(thisRef: Any, property: KProperty<*>): Set<String>? {
            val prefs = when(thisRef) {
                is PrefsHelper -> thisRef.prefs
                is SharedPreferences -> thisRef
                else -> throw IllegalStateException("Can't access SharedPreferences object.")
            }
            return prefs.getStringSet(property.name, null)
        }

        operator fun setValue(thisRef: Any, property: KProperty<*>, value: Set<String>?) {
            val prefs = when(thisRef) {
                is PrefsHelper -> thisRef.prefs
                is SharedPreferences -> thisRef
                else -> throw IllegalStateException("Can't access SharedPreferences object.")
            }
            val edit = prefs.edit()
            edit.putStringSet(property.name, value)
            edit.apply()
        }
    }

    /**
     * Non-null int delegate; an absent key reads as default, so a missing key and a stored value
     * equal to default read the same.
     */
    class IntPref(val name: String? = null, val default: Int = 0) {
        operator fun getValue(thisRef: Any, property: KProperty<*>): Int {
            val prefs = when(thisRef) {
                is PrefsHelper -> thisRef.prefs
                is SharedPreferences -> thisRef
                else -> throw IllegalStateException("Can't access SharedPreferences object.")
            }
            return prefs.getInt(name ?: property.name, default)
        }

        operator fun setValue(thisRef: Any, property: KProperty<*>, value: Int) {
            val prefs = when(thisRef) {
                is PrefsHelper -> thisRef.prefs
                is SharedPreferences -> thisRef
                else -> throw IllegalStateException("Can't access SharedPreferences object.")
            }
            val edit = prefs.edit()
            edit.putInt(name ?: property.name, value)
            edit.apply()
        }
    }

    /**
     * Int delegate that tells "never set" apart from any stored number, including 0.
     */
    class OptIntPref(val name: String? = null) {
        operator fun getValue(thisRef: Any, property: KProperty<*>): Int? {
            val prefs = when(thisRef) {
                is PrefsHelper -> thisRef.prefs
                is SharedPreferences -> thisRef
                else -> throw IllegalStateException("Can't access SharedPreferences object.")
            }
            // The contains check turns a missing key into null, so the 0 fallback passed to getInt
            // is never returned for an absent key; e.g. unset gives null, stored 0 gives 0.
            return prefs.takeIf { it.contains(name ?: property.name) }
                    ?.getInt(name ?: property.name, 0)
        }

        operator fun setValue(thisRef: Any, property: KProperty<*>, value: Int?) {
            val prefs = when(thisRef) {
                is PrefsHelper -> thisRef.prefs
                is SharedPreferences -> thisRef
                else -> throw IllegalStateException("Can't access SharedPreferences object.")
            }
            val edit = prefs.edit()
            val key = name ?: property.name
            // Removing the key, rather than storing a number, is what makes the next read return
            // null.
            if (value == null)
                edit.remove(key)
            else
                edit.putInt(key, value)
            edit.apply()
        }
    }

    /**
     * Int delegate where only values of 0 or more count as set; anything else falls back to
     * default, which may itself be null.
     */
    class PositiveIntPref(val name: String? = null, val default: Int? = null) {
        operator fun getValue(thisRef: Any, property: KProperty<*>): Int? {
            val prefs = when(thisRef) {
                is PrefsHelper -> thisRef.prefs
                is SharedPreferences -> thisRef
                else -> throw IllegalStateException("Can't access SharedPreferences object.")
            }
            val value = prefs.getInt(name ?: property.name, -1)
            // -1 marks an absent key, and any stored negative is treated the same way: stored 3
            // gives 3, stored 0 gives 0, stored -2 or no key gives default.
            return if (value >= 0) value else default
        }

        operator fun setValue(thisRef: Any, property: KProperty<*>, value: Int?) {
            val prefs = when(thisRef) {
                is PrefsHelper -> thisRef.prefs
                is SharedPreferences -> thisRef
                else -> throw IllegalStateException("Can't access SharedPreferences object.")
            }
            val edit = prefs.edit()
            val key = name ?: property.name
            if (value == null)
                edit.remove(key)
            else
                edit.putInt(key, value)
            edit.apply()
        }
    }

    /**
     * Long delegate keyed on the property name, using -1 as its absence marker instead of removing
     * the key.
     */
    class PositiveLongPref {
        operator fun getValue(thisRef: Any, property: KProperty<*>): Long? {
            val prefs = when(thisRef) {
                is PrefsHelper -> thisRef.prefs
                is SharedPreferences -> thisRef
                else -> throw IllegalStateException("Can't access SharedPreferences object.")
            }
            val value = prefs.getLong(property.name, -1)
            // Any negative long, including the -1 that the setter writes for null, reads back as
            // null.
            return if (value >= 0) value else null
        }

        operator fun setValue(thisRef: Any, property: KProperty<*>, value: Long?) {
            val prefs = when(thisRef) {
                is PrefsHelper -> thisRef.prefs
                is SharedPreferences -> thisRef
                else -> throw IllegalStateException("Can't access SharedPreferences object.")
            }
            val edit = prefs.edit()
            // Null is stored as -1 rather than removed, so the key stays present after clearing.
            edit.putLong(property.name, value ?: -1)
            edit.apply()
        }
    }

    /**
     * Stores only latitude and longitude as one "lat|lng" string; other Location fields, such as
     * accuracy or time, are not kept.
     */
    class LocationPref {
        operator fun getValue(thisRef: Any, property: KProperty<*>): Location? {

            // Owner lookup sits inside the try, so a wrong owner type is logged and read as null
            // here, unlike the other delegates.
            try {
                val prefs = when(thisRef) {
                    is PrefsHelper -> thisRef.prefs
                    is SharedPreferences -> thisRef
                    else -> throw IllegalStateException("Can't access SharedPreferences object.")
                }
                return prefs.getString(property.name, null)
                        ?.split("|")
                        ?.let {
                            val lat = it[0].toDouble()
                            val lng = it[1].toDouble()
                            Location("").apply {
                                latitude = lat
                                longitude = lng
                            }
                        }
            } catch (e: Exception) {
                Log.w("PrefsHelper", RuntimeException("Error parsing Location from preferences", e))
                return null
            }
        }

        operator fun setValue(thisRef: Any, property: KProperty<*>, value: Location?) {
            val prefs = when(thisRef) {
                is PrefsHelper -> thisRef.prefs
                is SharedPreferences -> thisRef
                else -> throw IllegalStateException("Can't access SharedPreferences object.")
            }
            val edit = prefs.edit()
            edit.putString(property.name, value?.let { "${it.latitude}|${it.longitude}" })
            edit.apply()
        }
    }

    /**
     * Stores a Date as its epoch milliseconds under the property name, with -1 meaning absent.
     */
    class DatePref {
        operator fun getValue(thisRef: Any, property: KProperty<*>): Date? {
            val prefs = when(thisRef) {
                is PrefsHelper -> thisRef.prefs
                is SharedPreferences -> thisRef
                else -> throw IllegalStateException("Can't access SharedPreferences object.")
            }
            // A stored -1 reads as null, so a Date of exactly -1 ms would come back as null.
            return prefs.getLong(property.name, -1L).takeIf { it != -1L }?.let { Date(it) }
        }

        operator fun setValue(thisRef: Any, property: KProperty<*>, value: Date?) {
            val prefs = when(thisRef) {
                is PrefsHelper -> thisRef.prefs
                is SharedPreferences -> thisRef
                else -> throw IllegalStateException("Can't access SharedPreferences object.")
            }
            val edit = prefs.edit()
            val key = property.name
            val time = value?.time
            // Null removes the key, which the getter then reads through its -1 fallback as null.
            if (time == null)
                edit.remove(key)
            else
                edit.putLong(key, time)
            edit.apply()
        }
    }

    /**
     * Non-null boolean delegate; an absent key reads as default.
     */
    class BooleanPref(val name: String? = null, val default: Boolean = false) {
        operator fun getValue(thisRef: Any, property: KProperty<*>): Boolean {
            val prefs = when(thisRef) {
                is PrefsHelper -> thisRef.prefs
                is SharedPreferences -> thisRef
                else -> throw IllegalStateException("Can't access SharedPreferences object.")
            }
            return prefs.getBoolean(name ?: property.name, default)
        }

        operator fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean) {
            val prefs = when(thisRef) {
                is PrefsHelper -> thisRef.prefs
                is SharedPreferences -> thisRef
                else -> throw IllegalStateException("Can't access SharedPreferences object.")
            }
            val edit = prefs.edit()
            edit.putBoolean(name ?: property.name, value)
            edit.apply()
        }
    }

    /**
     * Three-state boolean kept as an int: 1 is true, 0 is false, and an absent key is null. It can
     * also read an older stored boolean and convert it to the int form.
     */
    class OptBooleanPref(val name: String? = null) {

        /**
         * Maps 1 to true and -1 to null; every other int, e.g. 0 or 2, maps to false.
         */
        val Int.toBool get() = if (this == 1) true else if (this == -1) null else false

        operator fun getValue(thisRef: Any, property: KProperty<*>): Boolean? {
            return try {
                val prefs = when(thisRef) {
                    is PrefsHelper -> thisRef.prefs
                    is SharedPreferences -> thisRef
                    else -> throw IllegalStateException("Can't access SharedPreferences object.")
                }
                // getInt throws ClassCastException when the key holds a boolean, which sends
                // control to the migration branch; an absent key gives -1 and so null.
                prefs.getInt(name ?: property.name, -1).toBool
            } catch (e: Exception) {
                // Older values were stored as booleans; migrate them to the int format.
                val prefs = when(thisRef) {
                    is PrefsHelper -> thisRef.prefs
                    is SharedPreferences -> thisRef
                    else -> throw IllegalStateException("Can't access SharedPreferences object.")
                }
                // If the key holds some other type, such as a string, getBoolean throws too, and
                // that exception escapes the getter.
                val oldValue = prefs.getBoolean(name ?: property.name, false)

                // Finds the same store again for the write.
                val prefs2 = when(thisRef) {
                    is PrefsHelper -> thisRef.prefs
                    is SharedPreferences -> thisRef
                    else -> throw IllegalStateException("Can't access SharedPreferences object.")
                }
                val edit = prefs2.edit()
                // Rewriting as 1 or 0 makes later reads take the int path, so the migration runs
                // once per key.
                edit.putInt(name ?: property.name, if (oldValue) 1 else 0)
                edit.apply()
                // A migrated value is never null, because the old boolean format could not store
                // absence.
                return oldValue
            }
        }

        operator fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean?) {
            val prefs = when(thisRef) {
                is PrefsHelper -> thisRef.prefs
                is SharedPreferences -> thisRef
                else -> throw IllegalStateException("Can't access SharedPreferences object.")
            }
            val edit = prefs.edit()
            val key = name ?: property.name
            // True becomes 1, false becomes 0, and null removes the key, which reads back as null.
            val theValue = value?.let { if (it) 1 else 0 }
            if (theValue == null)
                edit.remove(key)
            else
                edit.putInt(key, theValue)
            edit.apply()
        }
    }

    /**
     * Generate a value if one is not stored, and store it.
     */
    class GenerateStringPref(val name: String? = null, val generator : () -> String) {
        /**
         * The first read with no stored value calls generator and saves its result; later reads
         * return the saved string without calling generator again.
         */
        operator fun getValue(thisRef: Any, property: KProperty<*>): String {
            val prefs = when(thisRef) {
                is PrefsHelper -> thisRef.prefs
                is SharedPreferences -> thisRef
                else -> throw IllegalStateException("Can't access SharedPreferences object.")
            }

            var value = prefs.getString(name ?: property.name, null)
            if (value == null) {
                value = generator()
                val edit = prefs.edit()
                edit.putString(name ?: property.name, value)
                edit.apply()
            }
            return value
        }

        /**
         * Writing null passes null to putString, which removes the key, so the next read calls
         * generator again.
         */
        operator fun setValue(thisRef: Any, property: KProperty<*>, value: String?) {
            val prefs = when(thisRef) {
                is PrefsHelper -> thisRef.prefs
                is SharedPreferences -> thisRef
                else -> throw IllegalStateException("Can't access SharedPreferences object.")
            }
            val edit = prefs.edit()
            edit.putString(name ?: property.name, value)
            edit.apply()
        }
    }

    /**
     * Checks values only when they are written; the getter returns whatever is stored without
     * running the validator.
     */
    class ValidateStringPref(val validator : (String?) -> Boolean) {
        operator fun getValue(thisRef: Any, property: KProperty<*>): String? {
            val prefs = when(thisRef) {
                is PrefsHelper -> thisRef.prefs
                is SharedPreferences -> thisRef
                else -> throw IllegalStateException("Can't access SharedPreferences object.")
            }

            return prefs.getString(property.name, null)
        }

        operator fun setValue(thisRef: Any, property: KProperty<*>, value: String?) {
            // Validation runs before the store is touched, so a rejected value, which may be null,
            // leaves the stored value unchanged and throws IllegalArgumentException.
            if (!validator(value)) throw IllegalArgumentException("Validation failed when storing '$value' to ${property.name}.")

            val prefs = when(thisRef) {
                is PrefsHelper -> thisRef.prefs
                is SharedPreferences -> thisRef
                else -> throw IllegalStateException("Can't access SharedPreferences object.")
            }
            val edit = prefs.edit()
            edit.putString(property.name, value)
            edit.apply()
        }
    }
}
