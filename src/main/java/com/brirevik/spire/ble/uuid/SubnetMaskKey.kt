package com.brirevik.spire.ble.uuid

/**
 * The subnet mask of the Spire
 */
@Suppress("MagicNumber")
object SubnetMaskKey : UuidKey<String>("982474B6-1260-42BC-B354-85E8DDB5DFEE")
