package com.brirevik.spire.factory

/**
 * HeaderViewModel imports com.brirevik.spire.remote.ConnectionState, not this class.
 */
sealed class ConnectionState {
    object Disconnected : ConnectionState()
    object Connected : ConnectionState()
}
