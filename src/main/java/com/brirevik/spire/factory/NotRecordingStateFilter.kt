/*
 * Maps a transport state to true for any state other than RECORDING, and to false while recording.
 */
package com.brirevik.spire.factory

import com.brirevik.spire.remote.TransportState
import io.reactivex.functions.Function

internal object NotRecordingStateFilter : Function<TransportState, Boolean> {
    override fun apply(it: TransportState): Boolean {
        return it != TransportState.RECORDING
    }
}
