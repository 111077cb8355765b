package com.renleren.common.utils

/**
 * Which compound drawable of a TextView an image goes to.
 */
enum class CompoundPlacement {
    LEFT, TOP
}
