/*
 * Bridges an RxJava Flowable into a LiveEvent: it subscribes when the event becomes active and
 * delivers each item on the main thread through dispatch.
 */
package com.brirevik.spire.common.broadcast

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class FlowableLiveData<T>(private val flowable: Flowable<T>) : LiveEvent<T>() {

    private var subscription: Disposable? = null

    override fun onActive() {
        super.onActive()
        // Disposes any earlier subscription first, so repeated activation never leaves two
        // subscriptions.
        subscription?.dispose()
        subscription = flowable.observeOn(AndroidSchedulers.mainThread()).subscribe { dispatch(it) }
    }

    override fun onInactive() {
        super.onInactive()
        subscription?.dispose()
        subscription = null
    }

}
