package com.brirevik.spire.ble.uuid

/**
 * Emitted with Data packets when the Spire has a new file to send to us.
 * The value is the file data itself, i.e. the subsequent bytes
 */
@Suppress("MagicNumber")
object ByteArrayKey : UuidKey<ByteArray>("010E0F6F-1EC7-4DE7-9C13-26CF8C128DDD")
