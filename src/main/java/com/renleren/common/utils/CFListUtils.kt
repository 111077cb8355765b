package com.renleren.common.utils

/**
 * List helpers for Java callers. Results are new lists unless said otherwise.
 */
object CFListUtils {

    @JvmStatic
    fun <T> list(vararg items: T): ArrayList<T> = arrayListOf(*items)

    /**
     * The list followed by the items.
     */
    @JvmStatic
    fun <T> add(list: List<T>, vararg items: T): ArrayList<T> = ArrayList(list).apply { addAll(items) }

    @JvmStatic
    fun <T> filter(list: List<T>, predicate: (T) -> Boolean): ArrayList<T> = list.filterTo(ArrayList(), predicate)

    @JvmStatic
    fun <T, R> map(list: List<T>, transform: (T) -> R): ArrayList<R> = list.mapTo(ArrayList(list.size), transform)

    /**
     * The first element; null for a null or empty list.
     */
    @JvmStatic
    fun <T> first(list: List<T>?): T? = list?.firstOrNull()

    @JvmStatic
    fun isEmpty(collection: Collection<*>?): Boolean = collection == null || collection.isEmpty()

    @JvmStatic
    fun isNotEmpty(collection: Collection<*>?): Boolean = !isEmpty(collection)

    @JvmStatic
    fun <T> emptyIfNull(list: List<T>?): List<T> = list ?: ArrayList()

    /**
     * Removes the null elements from the list itself and returns it.
     */
    @JvmStatic
    fun <T> removeNullElements(list: ArrayList<T>): ArrayList<T> = list.apply { removeAll { it == null } }

    /**
     * Removes from the list itself the elements that match, and returns them.
     */
    @JvmStatic
    fun <T> selectAndRemove(list: MutableList<T>, predicate: (T) -> Boolean): ArrayList<T> {
        val selected = ArrayList<T>()
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (predicate(item)) {
                selected.add(item)
                iterator.remove()
            }
        }
        return selected
    }
}
