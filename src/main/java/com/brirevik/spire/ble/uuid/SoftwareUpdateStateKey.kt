package com.brirevik.spire.ble.uuid

/**
 * Updated when the software update state changes on the machine.
 */
@Suppress("MagicNumber")
object SoftwareUpdateStateKey : UuidKey<String>("6A10C4E5-040C-4185-A4D4-238AF158D35C")
