/*
 * Provides a base Observer whose callbacks do nothing except onError, which logs the message, so
 * subclasses override only the events they need.
 */
package com.miterix.supersonic

import android.util.Log
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

open class SimpleSubscriber<T> : Observer<T> {
    companion object{
        private var TAG = "SimpleSubscriber"
    }
    override fun onComplete() {
    }
    override fun onNext(t: T) {
    }

    override fun onSubscribe(d: Disposable) {
    }

    override fun onError(e: Throwable) {
        Log.e(TAG, "onError: ${e.message ?: "error occur"}")
    }
}
