package com.brirevik.spire.ble.uuid

/**
 * The security mode used for joining the network, either wpapsk or wep.
 */
@Suppress("MagicNumber")
object SecurityModeKey : UuidKey<String>("2698B53E-A571-4919-88D6-E1F11B223DC0")
