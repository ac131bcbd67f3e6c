/*
 * Keeps a single BluetoothUtilsHolder, created once and exposed as instance.
 */
package com.brirevik.spire.bluetooth.utils

class BluetoothUtilsHolder private constructor() {
  companion object {
    val instance = BluetoothUtilsHolder()
  }
}
