/*
 * True only for STOPPED; TransportStateHolder maps it onto the private isTransportStopped.
 */
package com.brirevik.spire.playback

import com.brirevik.spire.remote.TransportState

internal object StoppedPredicate : (TransportState) -> Boolean {

    override fun invoke(it: TransportState): Boolean {
        return it == TransportState.STOPPED
    }
}
