/*
 * Defines the contract the connection manager drives: connection flags, a LiveData of
 * ConnectionState, and calls to connect or disconnect, each connect waiting 30000 ms by default.
 */
package com.brirevik.spire.network.connection

import androidx.lifecycle.LiveData
import com.brirevik.spire.network.data.WifiConnectionRequest

interface NetworkConnector {
    companion object NetworkConnectorHolder{

    }

    val isConnected: Boolean
    val isWifiEnabled: Boolean
    fun disconnect()
    val connectionState: LiveData<ConnectionState>
    fun connectToInternet(wifiOnly: Boolean, timeoutMillis: Long = 30000)
    fun connect(request: WifiConnectionRequest, timeoutMillis: Long = 30000)
    fun connectToSpireDevice(timeoutMillis: Long = 30000)
}
