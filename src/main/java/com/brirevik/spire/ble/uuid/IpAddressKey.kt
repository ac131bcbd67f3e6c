package com.brirevik.spire.ble.uuid

/**
 * The IP address of the Spire
 */
@Suppress("MagicNumber")
object IpAddressKey : UuidKey<String>("9C853F81-6AEE-42FE-A174-77388A5BD346")
