package com.brirevik.spire.ble.uuid

/**
 * The UuidKey for a given uuid, allows us to store references to keys with a specific type of data
 * Instead of only having access to a plain UUID string
 */
abstract class UuidKey<DataType>(val uuid: String)
