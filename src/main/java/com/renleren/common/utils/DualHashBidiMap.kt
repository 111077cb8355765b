package com.renleren.common.utils

/**
 * A one-to-one map that also looks keys up by value.
 */
class DualHashBidiMap<K, V> {

    private val map = HashMap<K, V>()
    private val inverse = HashMap<V, K>()

    /**
     * Maps the key to the value, dropping any earlier pairing of either. Returns the key's earlier
     * value.
     */
    fun put(key: K, value: V): V? {
        val old = map.put(key, value)
        if (old != null) inverse.remove(old)
        inverse.put(value, key)?.let { if (it != key) map.remove(it) }
        return old
    }

    fun getKey(value: V): K? = inverse[value]
}
