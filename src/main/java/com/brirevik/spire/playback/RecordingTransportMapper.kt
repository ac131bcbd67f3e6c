package com.brirevik.spire.playback

import com.brirevik.spire.remote.TransportState
import g.b.d0.i_2

internal object RecordingTransportMapper : i_2<TransportState, Boolean> {

    /**
     * True only for RECORDING; PLAYING and STOPPED map to false.
     */
    override fun apply(state: TransportState) = state == TransportState.RECORDING
}
