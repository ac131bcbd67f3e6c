/*
 * Computes two launch flags from the settings and the device store on every read, without caching
 * them.
 */
package com.brirevik.spire.devices.state

import com.brirevik.spire.prefs.AppSettings
import com.brirevik.spire.remote.devices.SpireDeviceStore

class DeviceStatus(
        private val configRepository: AppSettings,
        private val spireDevicesRepository: SpireDeviceStore
) {
    /**
     * True unless the config repository reports version 2.
     */
    val isConfigured: Boolean
        get() = configRepository.acceptedEulaVersion != 2

    /**
     * Any non-null last connected paired device counts as connected.
     */
    val isDeviceDisconnected: Boolean
        get() = spireDevicesRepository.lastConnectedPairedSpireDevice == null
}
