package com.brirevik.spire.ble.uuid

/**
 * The friendly name that the Spire advertises with.
 */
@Suppress("MagicNumber")
object FriendlyNameKey : UuidKey<String>("90D32C32-7D7A-4773-9C0D-5D106DC8B914")
