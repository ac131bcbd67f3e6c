/*
 * Declares callbacks for events from the remote device, from waveform samples and state updates to
 * firmware, bounce, battery, diagnostics, analytics and connection changes. Every method has an
 * empty default body, so an implementer overrides only the events it needs, as
 * WaveformStreamHandler does with onWaveformSample alone.
 */
package com.brirevik.spire.remote

import com.brirevik.spire.remote.data.BatteryStatusMessage
import com.brirevik.spire.remote.data.HardwareStatusUpdateMessage
import com.brirevik.spire.remote.data.StateUpdateResponse
import com.brirevik.spire.remote.data.analytics.AnalyticsMessage
import com.brirevik.spire.remote.data.diagnostics.DiagnosticsReadyForTransferMessage
import com.brirevik.spire.remote.data.firmware.FirmwareUpdateResultsMessage
import com.brirevik.spire.remote.data.project.BounceCompletedMessage
import com.brirevik.spire.remote.data.project.BounceProgressMessage
import com.brirevik.spire.remote.data.project.RenderWaveformDataFinishedMessage
import com.brirevik.spire.remote.data.project.RenderWaveformDataProgressMessage

interface RemoteEventListener {
    /**
     * WaveformStreamHandler accepts only inputIndex 0 or 1, merges each pair of consecutive
     * chunkIndex values into one point, and clears its state when pairedDevice is false.
     */
    fun onWaveformSample(inputLevel: Float, inputIndex: Int, chunkIndex: Int, pairedDevice: Boolean) {

    }

    fun onStateUpdate(response: StateUpdateResponse) {

    }

    fun onIdReceived(id: String) {

    }

    fun onReset() {

    }

    fun onMessage(message: String) {

    }

    fun onStopped() {

    }

    fun onWaveformRenderProgress(response: RenderWaveformDataProgressMessage) {

    }

    fun onWaveformRenderFinished(response: RenderWaveformDataFinishedMessage) {

    }

    fun onFirmwareUpdateResults(response: FirmwareUpdateResultsMessage) {

    }

    fun onBounceProgress(response: BounceProgressMessage) {

    }

    fun onBounceCompleted(response: BounceCompletedMessage) {

    }

    fun onHardwareStatusUpdate(response: HardwareStatusUpdateMessage) {

    }

    fun onBatteryStatus(message: BatteryStatusMessage) {

    }

    fun onDiagnosticsReady(response: DiagnosticsReadyForTransferMessage) {

    }

    fun onAnalytics(response: AnalyticsMessage) {

    }

    fun onConnected() {

    }

    fun onDisconnected() {

    }
}

/**
 * The same listener interface, under the name some implementers (audio/engine/soundcheck) use.
 */
typealias SpireRemoteListener = RemoteEventListener
