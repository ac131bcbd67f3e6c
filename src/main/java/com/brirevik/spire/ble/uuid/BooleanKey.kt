package com.brirevik.spire.ble.uuid

/**
 * Handles the backup connection characteristic.
 */
@Suppress("MagicNumber")
object BooleanKey : UuidKey<Boolean>("9E04854C-A425-4C06-A934-3F6C6EF67272")
