/*
 * True only for RECORDING; TransportStateHolder uses it to build isRecording.
 */
package com.brirevik.spire.playback

import com.brirevik.spire.remote.TransportState
import io.reactivex.functions.Function

internal object RecordingTransportMapper : Function<TransportState, Boolean> {

    override fun apply(state: TransportState) = state == TransportState.RECORDING
}
