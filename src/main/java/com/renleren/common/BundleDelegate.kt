/*
 * Provides property delegates that store values in the implementer's `bundle`, using the Kotlin
 * property name as the key. Each delegate turns a missing key into a default: zero or false for
 * the plain types, and null for the nullable variants. Several of those variants encode null as an
 * absent key or as an out-of-range stored value.
 */
package com.renleren.common

import android.os.Bundle

import java.util.ArrayList

import kotlin.reflect.KProperty

interface BundleDelegate {

    /**
     * Removes every entry, so all delegated properties read back as their defaults.
     */
    private fun reset() = bundle.clear()

    class BundledInt(val default: Int = 0) {

        // A missing key returns `default`. For example, `BundledInt(5)` reads 5 until a value is
        // set.
        operator fun getValue(thisRef: BundleDelegate, property: KProperty<*>): Int = thisRef.bundle.getInt(property.name, default)

        operator fun setValue(thisRef: BundleDelegate, property: KProperty<*>, value: Int) {
            thisRef.bundle.putInt(property.name, value)
        }
    }

    class BundledPositiveInt {

        /**
         * An absent key and any negative stored value both read as null. Setting -3 stores it, but
         * reading it back gives null.
         */
        operator fun getValue(thisRef: BundleDelegate, property: KProperty<*>): Int? = thisRef.bundle.getInt(property.name, -1).let { if (it >= 0) it else null }

        operator fun setValue(thisRef: BundleDelegate, property: KProperty<*>, value: Int?) {
            if (value == null) {
                thisRef.bundle.remove(property.name)
            } else {
                thisRef.bundle.putInt(property.name, value)
            }
        }
    }

    class BundledPositiveLong {

        /**
         * Same rule as BundledPositiveInt, using Long storage and a -1L sentinel.
         */
        operator fun getValue(thisRef: BundleDelegate, property: KProperty<*>): Long? = thisRef.bundle.getLong(property.name, -1L).let { if (it >= 0) it else null }

        operator fun setValue(thisRef: BundleDelegate, property: KProperty<*>, value: Long?) {
            if (value == null) {
                thisRef.bundle.remove(property.name)
            } else {
                thisRef.bundle.putLong(property.name, value)
            }
        }
    }



    class BundledBoolean {

        operator fun getValue(thisRef: BundleDelegate, property: KProperty<*>): Boolean = thisRef.bundle.getBoolean(property.name, false)

        operator fun setValue(thisRef: BundleDelegate, property: KProperty<*>, value: Boolean) {
            thisRef.bundle.putBoolean(property.name, value)
        }
    }

    class BundledOptionalBoolean {

        /**
         * Three states are kept in an Int: 1 is true, 0 is false, and a missing key or any other
         * value is null.
         */
        operator fun getValue(thisRef: BundleDelegate, property: KProperty<*>): Boolean? = when (thisRef.bundle.getInt(property.name, -1)) {
            0 -> false
            1 -> true
            else -> null
        }

        operator fun setValue(thisRef: BundleDelegate, property: KProperty<*>, value: Boolean?) {
            if (value == null) {
                thisRef.bundle.remove(property.name)
            } else {
                thisRef.bundle.putInt(property.name, if (value) 1 else 0)
            }
        }
    }

    class BundledString {
        operator fun getValue(thisRef: BundleDelegate, property: KProperty<*>): String? = thisRef.bundle.getString(property.name, null)

        operator fun setValue(thisRef: BundleDelegate, property: KProperty<*>, value: String?) {
            // Assigning null still leaves the key present with a null value. Reading it afterwards
            // returns null, the same as an absent key.
            thisRef.bundle.putString(property.name, value)
        }
    }

    class BundledStringList {
        operator fun getValue(thisRef: BundleDelegate, property: KProperty<*>): ArrayList<String>? = thisRef.bundle.getStringArrayList(property.name)

        operator fun setValue(thisRef: BundleDelegate, property: KProperty<*>, value: ArrayList<String>?) {
            thisRef.bundle.putStringArrayList(property.name, value)
        }
    }

    /**
     * All delegates read and write this bundle. Replacing it changes every delegated property at
     * once.
     */
    var bundle: Bundle

}
