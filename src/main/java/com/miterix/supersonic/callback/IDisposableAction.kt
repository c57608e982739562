/*
 * Lets implementers gather Rx disposables in a container they supply; with the default null
 * container, adding and clearing do nothing.
 */
package com.miterix.supersonic.callback

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

interface IDisposableAction {
    fun getCompositeDisposable(): CompositeDisposable? = null

    fun addDisposable(d: Disposable) {
        getCompositeDisposable()?.add(d)
    }

    fun clearAllDisposable() {
        getCompositeDisposable()?.clear()
    }
}
