package com.brirevik.spire.p.presenter

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.brirevik.spire.R
import com.brirevik.spire.devicesettings.SetAutomaticPowerDownEnabledCommand
import com.brirevik.spire.devicesettings.SpireDeviceSettings
import com.brirevik.spire.playback.sendRequest
import com.brirevik.spire.remote.ConnectionStatus
import com.brirevik.spire.remote.RemoteRequests
import com.brirevik.spire.remote.data.BatteryChargeStatus
import com.brirevik.spire.remote.devices.SpireDeviceStore
import javax.inject.Inject

/**
 * The device settings screen's view model (see ControllerFactory): the paired device, its battery
 * (level and charge status as the device's events report them, through SpireDeviceSettings) and
 * its automatic power-down, which is changed on the device and stored once the device accepts it.
 */
class Controller @Inject constructor(
    private val spireDeviceStore: SpireDeviceStore,
    private val spireDeviceSettings: SpireDeviceSettings,
    private val commandClient: RemoteRequests,
    private val connectionStatus: ConnectionStatus
) : ViewModel() {

    val batteryLevel: LiveData<Int> =
        LiveDataReactiveStreams.fromPublisher(spireDeviceSettings.batteryLevelStream.flowable)

    val batteryStatus: LiveData<BatteryChargeStatus> =
        LiveDataReactiveStreams.fromPublisher(spireDeviceSettings.batteryStatusStream.flowable)

    val automaticPowerDownEnabled: LiveData<Boolean> =
        LiveDataReactiveStreams.fromPublisher(spireDeviceSettings.automaticPowerDownStream.flowable)

    /**
     * Whether commands can reach the device now, by the program's own rule (ConnectionStatus).
     */
    val isConnected: LiveData<Boolean> = connectionStatus.connectionState.map { connectionStatus.isConnected() }

    private val _error = MutableLiveData<Int>()

    /**
     * A string resource saying why the last change did not reach the device.
     */
    val error: LiveData<Int> = _error

    /**
     * The serial number of the device last connected, null before any.
     */
    val deviceSerialNumber: String?
        get() = spireDeviceStore.lastConnectedPairedSpireDevice?.serialNumber

    val deviceFirmwareVersion: String?
        get() = spireDeviceStore.lastConnectedPairedSpireDevice?.versionInfo?.modusAppVersion

    /**
     * Sends the change to the device; the stored setting (and automaticPowerDownEnabled) follows
     * only when the device accepts it. Without a connection nothing is sent.
     */
    fun setAutomaticPowerDownEnabled(enabled: Boolean) {
        if (!connectionStatus.isConnected()) {
            _error.value = R.string.settings_spire_device_not_connected
            spireDeviceSettings.automaticPowerDownEnabled = spireDeviceSettings.automaticPowerDownEnabled
            return
        }
        commandClient.sendRequest(SetAutomaticPowerDownEnabledCommand(enabled)) { success ->
            if (success) {
                spireDeviceSettings.automaticPowerDownEnabled = enabled
            } else {
                _error.postValue(R.string.settings_spire_device_auto_powerdown_failed)
                // Republish the unchanged value so the switch goes back.
                spireDeviceSettings.automaticPowerDownEnabled = spireDeviceSettings.automaticPowerDownEnabled
            }
        }
    }
}
