package com.brirevik.spire.factory

import com.brirevik.spire.remote.TransportState
import io.reactivex.functions.Predicate

private object StoppedStateFilter : Predicate<TransportState> {
    /**
     * Passes only STOPPED, the opposite of NotStoppedFilter.
     */
    override fun test(t: TransportState) = t == TransportState.STOPPED
}
