/*
 * Three singleton states a connection can be in, compared by identity.
 */
package com.brirevik.spire.ble.model

sealed class ConnectionState {
    object Disconnected : ConnectionState()
    object Connecting : ConnectionState()
    object Connected : ConnectionState()
}
