package com.brirevik.spire.ble.uuid

/**
 * The network trying to join.
 */
@Suppress("MagicNumber")
object JoinNetworkKey : UuidKey<String>("6EEFA642-6CD6-4F82-AB49-6CCC91AC9520")
