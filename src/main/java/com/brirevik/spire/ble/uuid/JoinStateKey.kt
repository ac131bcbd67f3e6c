package com.brirevik.spire.ble.uuid

/**
 * The join state.
 */
@Suppress("MagicNumber")
object JoinStateKey : UuidKey<String>("FCF0C58A-BD55-4983-88A7-1ACD1E3E6AB3")
