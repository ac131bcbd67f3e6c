/*
 * Models a network as idle, as disconnected with an optional network, or as connected with its
 * network and type.
 */
package com.brirevik.spire.network.data.networkstate

import android.net.Network

sealed class NetworkState {
    object Idle : NetworkState()
    data class Disconnected(
            val network: Network? = null
    ) : NetworkState()
    data class Connected(
            val network: Network,
            val networkType: NetworkType
    ) : NetworkState()
}
