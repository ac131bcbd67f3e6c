package com.brirevik.spire.bluetooth.utils

/**
 * Raised (as an Rx error) when a value can't be converted to the bytes written to a characteristic.
 */
class BluetoothDataSerializationException(message: String) : Exception(message)
