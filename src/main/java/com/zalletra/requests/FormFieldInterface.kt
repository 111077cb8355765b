/*
 * Contract for a form input view exposing its field, typed result, validity, error display and
 * changes.
 */
package com.zalletra.requests

import io.reactivex.Observable

interface FormFieldInterface<T> {
    val formField: FormField
    val result: T
    var errorIsVisible: Boolean
    fun setValue(value: Any)
    val observable: Observable<out FormFieldInterface<T>>
    fun isValid(): Boolean
}
