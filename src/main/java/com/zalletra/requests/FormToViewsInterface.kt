/*
 * Contract for a rendered form exposing its root view, submit button and stream, key-value export,
 * loading flag and common contact values.
 */
package com.zalletra.requests

import android.view.ViewGroup
import android.widget.Button
import io.reactivex.Observable

interface FormToViewsInterface {
    val rootView: ViewGroup
    val submitButton: Button
    var submitObservable: Observable<List<FormFieldWithViews>>
    fun submit(): Boolean
    fun toKeyValueMap(): Map<String, String>
    val name: String
    val roomNumber: String?
    val phone: String
    val email: String
    var showsLoading: Boolean
}
