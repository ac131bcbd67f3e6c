/*
 * Maps a transport state to true only when it equals PLAYING; every other state gives false.
 */
package com.brirevik.spire.factory

import com.brirevik.spire.remote.TransportState
import io.reactivex.functions.Function

internal object PlayingStateFilter : Function<TransportState, Boolean> {
    override fun apply(transportState: TransportState): Boolean {
        return transportState == TransportState.PLAYING
    }
}
