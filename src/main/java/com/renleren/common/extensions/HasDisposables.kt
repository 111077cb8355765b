/*
 * Lets an implementer tie Rx subscriptions to its own CompositeDisposable via bind(), so disposing
 * that composite ends them all.
 */
package com.renleren.common.extensions

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

interface HasDisposables {

    val disposables: CompositeDisposable

    fun Disposable.bind(): Boolean {
        return disposables.add(this)
    }
}
