/*
 * Reads connection status from the current value of a connection state LiveData.
 */
package com.brirevik.spire.remote

import androidx.lifecycle.LiveData

class ConnectionStatus(val connectionState: LiveData<ConnectionState>) {

    fun isConnected(): Boolean = connectionState.value?.isUnknown() ?: false

    fun isDisconnected() : Boolean {
        val value = connectionState.value
        // A missing value, such as before anything is posted, counts as disconnected.
        return  value == null || value is ConnectionState.Disconnected
    }
}
