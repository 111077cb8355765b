package com.zalletra.requests

import java.lang.ref.WeakReference
import kotlin.reflect.KProperty

/**
 * A property delegate that hands out a strong reference to a [WeakReference]s contained value.
 */
internal class WeakReferenceHolder<T> {
    private var ref: WeakReference<T>? = null

    operator fun getValue(thisRef: Any, property: KProperty<*>): T? {
        return ref?.get()
    }

    operator fun setValue(thisRef: Any, property: KProperty<*>, value: T?) {
        // Assigning null clears the reference. A value that has been garbage collected also reads
        // back as null.
        ref = if (value != null) WeakReference(value) else null
    }
}
