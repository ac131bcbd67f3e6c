package com.brirevik.spire.ble.uuid

/**
 * The service URL used to get verified.
 */
@Suppress("MagicNumber")
object ServiceUrlKey : UuidKey<String>("02558F5B-956B-4C1B-BDF6-943874701BEF")
