package com.brirevik.spire.ble.uuid

/**
 * The passphrase used for joining the network.
 */
@Suppress("MagicNumber")
object PassphraseKey : UuidKey<String>("BE9DB8E9-4CC8-4D3A-95E8-0F8218B2F26A")
