/*
 * Holds a key-value map that other code assigns and reads, and replaces it with an empty map
 * whenever the given LiveData emits a Disconnected state.
 */
package com.brirevik.spire.remote.capabilities

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.brirevik.spire.remote.ConnectionState

class ConnectionStateCache(connectionState: LiveData<ConnectionState>) {

    /**
     * The map is swapped out as a whole rather than mutated, and only code in this module can
     * assign it.
     */
    var cache: Map<String, Any> = emptyMap()
        internal set

    init {
        // Clears the cache whenever the connection drops
        connectionState.observeForever(object : Observer<ConnectionState> {
            override fun onChanged(newState: ConnectionState) {
                if (newState is ConnectionState.Disconnected) {
                    cache = emptyMap()
                }
            }
        })
    }
}
