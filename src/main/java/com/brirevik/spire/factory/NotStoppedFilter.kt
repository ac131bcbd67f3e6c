package com.brirevik.spire.factory

import com.brirevik.spire.remote.TransportState
import io.reactivex.functions.Function

private object NotStoppedFilter : Function<TransportState, Boolean> {
    /**
     * True for every transport state except STOPPED, compared by identity.
     */
    override fun apply(t: TransportState): Boolean = t !== TransportState.STOPPED
}
