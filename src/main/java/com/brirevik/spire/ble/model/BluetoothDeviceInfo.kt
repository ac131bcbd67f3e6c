package com.brirevik.spire.ble.model

/**
 * Represents a device found by a Bluetooth scan. It does not provide any of the
 * pairing information.
 */
class BluetoothDeviceInfo(
        val macAddress: String,
        private val name: String,
        private val rssi: Int
) {
    /**
     * Returns whichever device has the higher rssi. On a tie or a null other, this device is kept.
     */
    fun pickStronger(other: BluetoothDeviceInfo?): BluetoothDeviceInfo {
        return other?.let { otherDevice ->
            if (otherDevice.rssi > rssi) {
                otherDevice
            } else {
                this
            }
        } ?: this
    }

    /**
     * Identity is the MAC address alone, so the same device seen with another name or rssi is
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        return (other as? BluetoothDeviceInfo)?.let {
            macAddress == it.macAddress
        } ?: false
    }

    override fun hashCode(): Int {
        return macAddress.hashCode()
    }

    override fun toString(): String {
        return "BluetoothDeviceInfo(macAddress=$macAddress, name=$name, rssi=$rssi)"
    }
}
