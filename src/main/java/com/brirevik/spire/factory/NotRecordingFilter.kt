package com.brirevik.spire.factory

import com.brirevik.spire.remote.TransportState
import io.reactivex.functions.Function

/**
 * True for every transport state except RECORDING, compared by identity.
 */
private object NotRecordingFilter : Function<TransportState, Boolean> {
    override fun apply(t: TransportState): Boolean = t !== TransportState.RECORDING
}
