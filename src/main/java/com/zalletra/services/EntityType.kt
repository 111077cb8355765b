package com.zalletra.services

/**
 * What the configured app stands for, by the configuration's entityTypeID: a single entity, a
 * group whose member is picked on first start, or a member of such a group.
 */
enum class EntityType(val id: Int) {
    ENTITY(1),
    GROUP(2),
    GROUP_MEMBER(3);

    companion object {
        /** null for an id that no type has. */
        @JvmStatic
        fun fromId(id: Int): EntityType? = values().firstOrNull { it.id == id }
    }
}
