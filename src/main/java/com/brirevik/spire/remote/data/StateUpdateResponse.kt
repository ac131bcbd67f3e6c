package com.brirevik.spire.remote.data

import com.squareup.moshi.JsonClass

import com.brirevik.spire.remote.data.pairing.EncryptionInfo

/**
 * The device's state, sent as the handshake reply and as /stateUpdate events. A null field was
 * not reported in this update; loopRegion uses LoopRegionValue.ValueNotPresent for that.
 * Read and written by StateUpdateResponseJsonAdapter (snake_case keys), which takes a missing
 * key's value from StateUpdateResponse(): every parameter needs its default.
 */
@JsonClass(generateAdapter = true)
data class StateUpdateResponse(
        val armedTracks: List<ArmedTrack>? = null,
        val automaticPowerDownEnabled: Boolean? = null,
        val availableInputs: List<AvailableInput>? = null,
        val chainInfos: List<ChainInfo>? = null,
        val headphonesPluggedIn: Boolean? = null,
        val inputGains: List<InputGain>? = null,
        val inputMonitoringStates: List<InputMonitoringState>? = null,
        val loopRegion: LoopRegionValue = LoopRegionValue.ValueNotPresent,
        val metronomePreviewOn: Boolean? = null,
        val metronomeVolume: Float? = null,
        val playbackVolume: Float? = null,
        val playheadSeconds: Float? = null,
        val projectLoaded: Boolean? = null,
        val serialNumber: String? = null,
        val soundcheckState: SoundcheckState? = null,
        val transportState: String? = null,
        val undoState: UndoState? = null,
        val currentProject: String? = null,
        val editingMode: String? = null,
        val audioEngineMode: String? = null,
        val masterAssistantState: MasterAssistantStateUpdate? = null,
        val capabilities: Map<String, Any>? = null,
        val features: Map<String, Any>? = null,
        val encryptionInfo: EncryptionInfo? = null,
        val inputInstruments: List<InputInstrument>? = null,
        val batteryStatus: BatteryStatus? = null
) : RemoteResponse
