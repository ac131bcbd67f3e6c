package com.brirevik.spire.network.viewmodel

import androidx.lifecycle.ViewModel
import com.brirevik.spire.connection.manager.PairingAndConnectionManager
import javax.inject.Inject

/**
 * View model of DeviceWifiPasswordActivity: the network was chosen before (ConnectionStatus), so
 * the password completes the credentials and the device is put on that network.
 */
class StatusReporter @Inject constructor(
    private val pairingAndConnectionManager: PairingAndConnectionManager
) : ViewModel() {

    fun connectWithPassword(password: String) {
        pairingAndConnectionManager.setWifiPassword(password)
        pairingAndConnectionManager.connectToWifi()
    }
}
