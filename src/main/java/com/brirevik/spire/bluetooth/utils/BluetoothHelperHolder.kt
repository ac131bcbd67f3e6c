/*
 * Holds one shared BluetoothHelperHolder, reachable only through the companion instance.
 */
package com.brirevik.spire.bluetooth.utils

class BluetoothHelperHolder private constructor() {
    companion object {
        val instance = BluetoothHelperHolder()
    }
}
