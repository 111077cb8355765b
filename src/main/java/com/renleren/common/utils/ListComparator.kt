/*
 * Splits two collections into the items found only in the new one, the items found in both, and
 * the items found only in the old one. toString prints the three lists under the first element's
 * class name.
 */
package com.renleren.common.utils

class ListComparator<T> private constructor(
        val newObjects: List<T>,
        val sameObjects: MutableList<T>,
        val oldObjects: List<T>
) {
    override fun toString(): String {
        return """ListComparator of $typeName
                |├─ NEW:  $newObjects
                |├─ SAME: $sameObjects
                |└─ OLD:  $oldObjects""".trimMargin()
    }

    private val typeName: String
        get() {
            val instance = when {
                newObjects.isNotEmpty() -> newObjects[0]
                oldObjects.isNotEmpty() -> oldObjects[0]
                sameObjects.isNotEmpty() -> sameObjects[0]
                else -> null
            }
            return instance?.let { it::class.java.simpleName } ?: "<Empty List?>"
        }

    companion object {
        @JvmStatic
        fun <T> compute2(existingStuff: Collection<T>, newStuff: Collection<T>): ListComparator<T> {
            // minus drops every occurrence found in the other collection, and intersect keeps the
            // existing order but removes duplicates. For example, existing [a, b, c] and new [b,
            // c, d] give new [d], same [b, c] and old [a].
            val objectsToDelete = existingStuff - newStuff
            val objectsToInsert = newStuff - existingStuff
            val stayingObjects = existingStuff.intersect(newStuff).toMutableList()
            return ListComparator(objectsToInsert, stayingObjects, objectsToDelete)
        }
    }
}
