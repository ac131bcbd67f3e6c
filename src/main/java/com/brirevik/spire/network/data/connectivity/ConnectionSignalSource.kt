package com.brirevik.spire.network.data.connectivity

import io.reactivex.Flowable

/*
 * This interface is our contract for signaling connection state changes to the system.
 */
interface ConnectionSignalSource{
    fun connected(): Flowable<Unit>
    fun disconnected(): Flowable<Unit>
    fun refresh(): Flowable<Unit>
    /**
     * Only wifiEnabled carries a payload, the new enabled flag. The other streams are bare
     * signals.
     */
    fun wifiEnabled(): Flowable<Boolean>
}
