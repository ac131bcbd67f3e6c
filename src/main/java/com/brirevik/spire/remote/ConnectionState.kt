package com.brirevik.spire.remote

/**
 * Represents the current state of the Spire Remote connection, as well as getters based on those states.
 */
sealed class ConnectionState {
    /**
     * The current state of the connection is unknown.
     */
    object Unknown : ConnectionState()

    /**
     * The Spire Remote app is currently attempting to establish a connection with a Spire Remote server.
     */
    object Connecting : ConnectionState()

    /**
     * The Spire Remote app is currently connected to a Spire Remote server.
     */
    object Connected : ConnectionState()

    /**
     * The Spire Remote app is currently disconnected from a Spire Remote server.
     *
     * @param error If a server is disconnected as a result of an error, that error will be contained
     * in this value.
     */
    data class Disconnected(val error: RemoteTaskError? = null) : ConnectionState()

    /**
     * The Spire Remote app is currently connected to a Spire Remote server, but an API version
     * mismatch limits current usage of Spire Remote.
     *
     * @param apiMismatchType Determines which [ApiMismatchType] is in current effect.
     */
    data class LimitedByApiMismatch(val apiMismatchType: ApiMismatchType) : ConnectionState()

    /**
     * @return False if the state is [Disconnected], [Connecting] or [Connected]; true otherwise.
     */
    fun isUsable() = when (this) {
        is Disconnected,
        is Connecting,
        Connected -> false
        else -> true
    }

    /**
     * @return True if the current state is unknown, false otherwise.
     */
    fun isUnknown() = this is Unknown
}
