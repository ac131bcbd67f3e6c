/*
 * Holds the network name, address and unique ID for reaching a device.
 */
package com.brirevik.spire.remote.devices

import java.net.InetAddress

data class SpireDeviceConnectionInformation(
        val ssid: String,
        val gamutAddress: InetAddress,
        val uniqueID: String)
