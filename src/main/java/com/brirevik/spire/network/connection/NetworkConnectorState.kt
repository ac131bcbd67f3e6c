/*
 * Reports the progress of one wifi connection request, with each state carrying the request it
 * concerns; ConnectionProcessManager maps every variant one-to-one onto a ConnectionState.
 */
package com.brirevik.spire.network.connection

import com.brirevik.spire.network.data.WifiConnectionRequest
import com.brirevik.spire.network.data.networkstate.NetworkType

sealed class NetworkConnectorState (open val connectionRequest: WifiConnectionRequest?) {
    
    data class Connecting(override val connectionRequest: WifiConnectionRequest) : NetworkConnectorState(connectionRequest)
    data class NeedNetworkPassword(override val connectionRequest: WifiConnectionRequest) : NetworkConnectorState(connectionRequest)
    data class ErrorAuthenticating (override val connectionRequest: WifiConnectionRequest) : NetworkConnectorState(connectionRequest)
    /**
     * Only this error state allows a null request; Connected also carries the resulting network
     * type.
     */
    data class ConnectionError (override val connectionRequest: WifiConnectionRequest?) : NetworkConnectorState(connectionRequest)
    data class Connected (override val connectionRequest: WifiConnectionRequest, val networkType: NetworkType) : NetworkConnectorState(connectionRequest)
}
