/*
 * Tracks the device's auto power-down setting, persisted in default preferences, along with
 * battery level and charge status held in memory. On construction it registers itself with the
 * subscription handler, so remote events write into BehaviorValue holders. Screens read these
 * through ReadableValue views and cannot set them. Auto power-down changes go through one setter
 * that both stores and publishes the value.
 */
package com.brirevik.spire.devicesettings

import android.content.Context
import androidx.preference.PreferenceManager
import com.brirevik.spire.R
import com.brirevik.spire.h.prefs.TypedPreferenceDelegate
import com.brirevik.spire.h.rx.BehaviorValue
import com.brirevik.spire.h.rx.ReadableValue
import com.brirevik.spire.remote.RemoteEventListener
import com.brirevik.spire.remote.SpireSubscriptionHandler
import com.brirevik.spire.remote.data.BatteryChargeStatus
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

/**
 * Settings of the Spire device, plus its battery level and charge status as reported by remote events.
 */
class SpireDeviceSettings(context: Context, spireSubscriptionHandler: SpireSubscriptionHandler):RemoteEventListener {

    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * The persisted copy is declared before automaticPowerDown, whose initial value is read
     * through the getter from this delegate during construction.
     */
    private var storedAutomaticPowerDownEnabled by TypedPreferenceDelegate(preferences,
            context.getString(R.string.settings_spire_device_preference_auto_powerdown_key),
            false)

    /**
     * What the device last reported (handshake, state updates) or accepted; stored under the
     * preference key and published on automaticPowerDownStream.
     */
    var automaticPowerDownEnabled: Boolean
        get() = storedAutomaticPowerDownEnabled
        set(value) {
            // The value is persisted before it is published, so anyone notified by the stream who
            // then reads the getter already sees the new value.
            storedAutomaticPowerDownEnabled = value
            automaticPowerDown.value = value
        }

    /**
     * This stays 0 until the first hardware status update, the only callback here that sets the
     * level.
     */
    private val batteryLevel = BehaviorValue(0)
    val batteryLevelStream: ReadableValue<Int> = batteryLevel

    /**
     * Three callbacks write this, namely state updates, battery status messages and hardware
     * status updates, and the latest one to arrive wins.
     */
    private val batteryStatus = BehaviorValue(BatteryChargeStatus.UNKNOWN)
    val batteryStatusStream: ReadableValue<BatteryChargeStatus> = batteryStatus

    /**
     * The device's auto power-down as last stored, for screens that follow it.
     */
    private val automaticPowerDown = BehaviorValue(automaticPowerDownEnabled)
    /**
     * This exposes the same holder as a read-only type, so only the setter above can change what
     * observers see.
     */
    val automaticPowerDownStream: ReadableValue<Boolean> = automaticPowerDown

    /**
     * Kotlin runs initializers and init blocks in textual order, so registering here, after every
     * field exists, means any event delivered during registration finds the holders ready.
     */
    init {
        spireSubscriptionHandler.addObserver(this)
    }

    /**
     * Overrides that only call super keep the listener's default behaviour; of the callbacks here,
     * only onStateUpdate, onBatteryStatus and onHardwareStatusUpdate change this class's values.
     */
    override fun onReset() {
        super.onReset()
    }

    override fun onBounceCompleted(response: BounceCompletedMessage) {
        super.onBounceCompleted(response)
    }

    override fun onWaveformRenderProgress(response: RenderWaveformDataProgressMessage) {
        super.onWaveformRenderProgress(response)
    }

    /**
     * Fields missing from the response leave the current values untouched. For example, a response
     * with a charge status but no power-down flag updates only batteryStatus, and the battery
     * level is never changed here.
     */
    override fun onStateUpdate(response: StateUpdateResponse) {
        response.batteryStatus?.chargeStatus?.let {
            batteryStatus.value = it
        }
        response.automaticPowerDownEnabled?.let {
            // Assigning through the property setter persists the value and publishes it, just as a
            // local change would.
            automaticPowerDownEnabled = it
        }
    }

    override fun onIdReceived(id: String) {
        super.onIdReceived(id)
    }

    override fun onBounceProgress(response: BounceProgressMessage) {
        super.onBounceProgress(response)
    }

    override fun onMessage(message: String) {
        super.onMessage(message)
    }

    override fun onDisconnected() {
        super.onDisconnected()
    }

    /**
     * Only the charge status changes here; the battery level keeps its last hardware-reported
     * value.
     */
    override fun onBatteryStatus(message: BatteryStatusMessage) {
        batteryStatus.value = message.batteryStatus.chargeStatus
    }

    override fun onConnected() {
        super.onConnected()
    }

    override fun onDiagnosticsReady(response: DiagnosticsReadyForTransferMessage) {
        super.onDiagnosticsReady(response)
    }

    /**
     * This is the only place the battery level is written; the charge status is set first, then
     * the level.
     */
    override fun onHardwareStatusUpdate(response: HardwareStatusUpdateMessage) {
        batteryStatus.value = response.chargeStatus

        batteryLevel.value = response.batteryLevel
    }

    override fun onWaveformRenderFinished(response: RenderWaveformDataFinishedMessage) {
        super.onWaveformRenderFinished(response)
    }

    override fun onAnalytics(response: AnalyticsMessage) {
        super.onAnalytics(response)
    }

    override fun onStopped() {
        super.onStopped()
    }

    override fun onWaveformSample(sample: Float, channel: Int, frame: Int, isEnd: Boolean) {
        super.onWaveformSample(sample, channel, frame, isEnd)
    }

    override fun onFirmwareUpdateResults(response: FirmwareUpdateResultsMessage) {
        super.onFirmwareUpdateResults(response)
    }
}
