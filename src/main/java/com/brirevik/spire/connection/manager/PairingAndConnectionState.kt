/*
 * Lists the states a pairing and connection workflow can report, as a sealed class so a `when`
 * over it can name every case. Fourteen states are stateless singleton objects. Five are data
 * classes: RegistrationNeeded carries the device information, and the four Wi-Fi states carry the
 * network credentials they refer to.
 */
package com.brirevik.spire.connection.manager

import com.brirevik.spire.network.data.DeviceWifiNetworkCredentials
import com.brirevik.spire.remote.data.SpireDeviceInformation

/**
 * PairingViewModel maps only ten of these states to screens; Unpaired, Searching, Timeout, the
 * Wi-Fi states and the rest reach its zerror branch.
 */
sealed class PairingAndConnectionState {
    object Initializing : PairingAndConnectionState()
    object WaitingForDevice : PairingAndConnectionState()
    object ConnectionLost : PairingAndConnectionState()
    object Unpaired : PairingAndConnectionState()
    /**
     * Data class, so two instances holding equal device information compare equal.
     */
    data class RegistrationNeeded(val spireDeviceInformation: SpireDeviceInformation) : PairingAndConnectionState()
    object Disconnected : PairingAndConnectionState()
    object Paired : PairingAndConnectionState()
    object Verified : PairingAndConnectionState()
    object Connecting : PairingAndConnectionState()
    object Error : PairingAndConnectionState()
    object Searching : PairingAndConnectionState()
    object Discovering : PairingAndConnectionState()
    /**
     * The same credentials type is shared by all four Wi-Fi states, so observers can tell which
     * network each step concerns.
     */
    data class ReadyToConnectSpireDeviceToWifi(val credentials: DeviceWifiNetworkCredentials) : PairingAndConnectionState()
    object Cancelled : PairingAndConnectionState()
    data class FailedToConnectSpireDeviceToWifi(val credentials: DeviceWifiNetworkCredentials) : PairingAndConnectionState()
    data class ConnectedSpireDeviceToWifi(val credentials: DeviceWifiNetworkCredentials) : PairingAndConnectionState()
    data class ReadyToConnectPhoneToDeviceWifi(val credentials: DeviceWifiNetworkCredentials) : PairingAndConnectionState()
    object Timeout : PairingAndConnectionState()
    object Starting : PairingAndConnectionState()
}
