package com.brirevik.spire.remote.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * An input channel armed to record onto the track at trackIndex (same keys as ArmedInput).
 */
@JsonClass(generateAdapter = true)
data class ArmedTrack(
        @Json(name = "input_channel") val inputChannel: Int,
        @Json(name = "track") val trackIndex: Int)

/**
 * An input the device offers; the presenter lists them sorted by channel.
 */
@JsonClass(generateAdapter = true)
data class AvailableInput(
        @Json(name = "id") val id: String,
        @Json(name = "name") val name: String,
        @Json(name = "input_channel") val channel: Int)

/**
 * The effect chain active on an input and its parameter values (as in SetParameterValuesForInputCommand).
 */
@JsonClass(generateAdapter = true)
data class ChainInfo(
        @Json(name = "chain_name") val name: String,
        @Json(name = "param_state") val parameterValues: Map<String, Float>? = null)

/**
 * A gain change on one input channel; channels not listed keep their gain.
 */
@JsonClass(generateAdapter = true)
data class InputGain(
        @Json(name = "input_channel") val channel: Int,
        @Json(name = "gain") val gain: Float)

/**
 * Monitoring on or off for one input channel; channels not listed keep their state.
 */
@JsonClass(generateAdapter = true)
data class InputMonitoringState(
        @Json(name = "input_channel") val channel: Int,
        @Json(name = "enabled") val enabled: Boolean)

/**
 * Whether a soundcheck runs on the device.
 */
@JsonClass(generateAdapter = true)
data class SoundcheckState(
        @Json(name = "active") val isActive: Boolean)

/**
 * Undo availability; loading wins over ready.
 */
@JsonClass(generateAdapter = true)
data class UndoState(
        @Json(name = "loading") val loading: Boolean = false,
        @Json(name = "ready") val ready: Boolean = false)

/**
 * The instrument chosen for an input channel (keys as in SetInputInstrumentCommand).
 */
@JsonClass(generateAdapter = true)
data class InputInstrument(
        @Json(name = "input_channel") val inputChannel: Int,
        @Json(name = "instrument_type") val instrumentType: String)

/**
 * The battery's state; the charge status travels as its label string (see BatteryChargeStatus).
 */
@JsonClass(generateAdapter = true)
data class BatteryStatus(
        @Json(name = "charge_status") val chargeStatusLabel: String) {
    val chargeStatus: BatteryChargeStatus
        get() = BatteryChargeStatus.fromValue(chargeStatusLabel)
}
