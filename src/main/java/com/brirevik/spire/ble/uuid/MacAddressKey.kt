package com.brirevik.spire.ble.uuid

/**
 * The MAC Address of the machine.
 */
@Suppress("MagicNumber")
object MacAddressKey : UuidKey<String>("E8B257C3-2B40-4FA9-AF94-E3B65724CBDB")
