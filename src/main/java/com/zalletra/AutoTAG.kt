package com.zalletra

/**
 * Gives the implementing class a log tag: its own simple name, so every class that implements this
 * logs under its own name without declaring a TAG.
 */
interface AutoTAG {
    val TAG: String get() = this::class.java.simpleName
}
