package com.renleren.common.extensions

import io.reactivex.subjects.BehaviorSubject
import kotlin.reflect.KProperty

/**
 * A property backed by a BehaviorSubject: reading gives the subject's current value, and writing
 * emits the new value to the subject's subscribers. The subject must hold a value before the
 * first read.
 */
class BehaviorSubjectDelegate<T : Any>(private val subject: BehaviorSubject<T>) {

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = subject.value!!

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = subject.onNext(value)
}
