package com.brirevik.spire.ble.uuid

/**
 * The serial number of the Spire
 */
@Suppress("MagicNumber")
object SerialNumberKey : UuidKey<String>("BC29581A-652C-4752-815F-5ACF98F4B5E2")
