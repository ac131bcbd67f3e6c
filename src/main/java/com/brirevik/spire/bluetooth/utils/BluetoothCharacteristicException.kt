package com.brirevik.spire.bluetooth.utils

/**
 * Raised (as an Rx error) when a characteristic can't be addressed, e.g. its UUID string is invalid.
 */
class BluetoothCharacteristicException(message: String) : Exception(message)
