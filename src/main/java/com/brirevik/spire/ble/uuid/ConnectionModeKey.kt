package com.brirevik.spire.ble.uuid

import com.brirevik.spire.common.value.Provider

/**
 * Updated when the Spire passes into or out of the "originate connection" state.
 * The value of that property is either inf or ap
 */
object ConnectionModeKey : UuidKey<ConnectionModeKey.ConnectionMode>("592D1116-8987-4105-884B-5D949A2D0553") {
    /**
     * get() returns the raw value the Spire sends, "inf" or "ap", not the enum name.
     */
    enum class ConnectionMode(private val value: String) : Provider<String> {
        InfrastructureMode("inf"),
        AccessPoint("ap");
        override fun get(): String = value
    }
}
