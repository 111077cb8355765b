/*
 * Combining function that ignores its first argument and returns the second one unchanged.
 */
package com.renleren.common.extensions

import io.reactivex.functions.BiFunction

class SecondValueBiFunction<T, U : T?> : BiFunction<T, U, T?> {
    override fun apply(first: T, second: U): U? {
        return second
    }
}
