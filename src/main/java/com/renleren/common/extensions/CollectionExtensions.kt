/*
 * Collection helpers that add only non-null elements, split a list into runs starting at matching
 * elements, and return the first non-null transform result.
 */
package com.renleren.common.extensions

fun <T> MutableCollection<T>.addIgnoreNull(element: T?) {
    when (element) {
        null -> {
        }
        else -> add(element)
    }
}

/** Splits the list before every element (except the first) for which [f] returns true. */
inline fun <E> List<E>.splitIf(f: (e: E) -> Boolean): List<List<E>> {
    var lastIndex = 0
    val ret = arrayListOf<List<E>>()

    this.forEachIndexed { i, e ->
        if (i != 0 && f(e)) {
            // toList copies each run so it is not a view of the source list.
            ret += this.subList(lastIndex, i).toList()
            lastIndex = i
        }
    }

    // The final run is always added, so an empty list yields one empty run; e.g. [1,5,2,7] split
    // on >4 gives [[1],[5,2],[7]].
    ret += this.subList(lastIndex, this.size)
    return ret
}

inline fun <T, U> Iterable<T>.firstNonNull(transform: (T) -> U?): U {
    for (element in this) {
        val result = transform(element)
        if (result != null) return result
    }
    // Reached on an empty iterable too, where firstNonNullOrNull returns null instead.
    throw NoSuchElementException("Collection contains no element matching the predicate.")
}

inline fun <T, U> Iterable<T>.firstNonNullOrNull(transform: (T) -> U?): U? {
    for (element in this) {
        val result = transform(element)
        if (result != null) return result
    }
    return null
}
