package com.brirevik.spire.common.broadcast

import g.b.g_2

class FlowableLiveData<T>(private val flowable: g_2<T>) : LiveEvent<T>() {

    private var subscription: g.b.c0.c_2? = null

    override fun onActive() {
        super.onActive()
        // Any earlier subscription is disposed first, so repeated activation never leaves two
        // running.
        subscription?.dispose()
        subscription = flowable.N(g.b.b0.b.a.b()).Z { dispatch(it) }
    }

    override fun onInactive() {
        super.onInactive()
        subscription?.dispose()
        subscription = null
    }

}
