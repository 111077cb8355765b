/*
 * Mapping function that passes each value to an empty consume step and returns Unit cast to R.
 */
package com.renleren.common.extensions

import io.reactivex.functions.Function

class IgnoreErrorsFunction<T, R> : Function<T, R> {
    override fun apply(value: T): R {
        consume(value)
        return Unit as R
    }

    fun consume(value: T) {}
}
