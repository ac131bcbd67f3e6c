package com.brirevik.spire.network.data.connectivity

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.brirevik.spire.common.extensions.setValueIfChanged
import com.brirevik.spire.network.data.networkstate.NetworkLiveData
import com.brirevik.spire.network.data.networkstate.NetworkState
import timber.log.Timber

/**
 * Aggregates network connection state from provided [NetworkLiveData] and applies logic for
 * when connected to the valid network.
 * Whether a connected network is valid is decided by concrete classes.
 */
abstract class ConnectionStateAggregator(
    private val logName: String,
    networkStateLiveDatas: List<NetworkLiveData>
) :
    MediatorLiveData<NetworkState>() {

    private val networkStates: List<NetworkLiveData> = networkStateLiveDatas

    private fun updateAggregateState(state: NetworkState?) {
        Timber.d("Handling network state change for $logName connections - $state")
        // Reads every source's latest value, so a disconnect on one source is ignored while
        // another is still connected. When several are connected, the first valid one in list order wins.
        val connectedNetworks = networkStates.map { it.value }.filterIsInstance<NetworkState.Connected>()
        val connected = connectedNetworks.firstOrNull { isConnectionValid(it) } ?: connectedNetworks.firstOrNull()

        var newState: NetworkState? = null
        // Order matters: an incoming valid Connected is checked first, then any source still connected,
        // and a Disconnected applies only when no source is connected.
        when {
            state is NetworkState.Connected && (connected == null || isConnectionValid(state)) -> {
                newState = onConnectedState(state)
            }
            connected != null -> {
                // We are still connected to a network, we check if we should still be connected to this network
                newState = onConnectedState(connected)
            }
            state is NetworkState.Disconnected -> {
                newState = onDisconnectedState(state)
            }
        }

        // A null result means "leave the current value unchanged".
        newState?.let {
            Timber.d("Setting $logName connection value to $it if changed from $value")
            setValueIfChanged(it)
        }
    }

    override fun onActive() {
        super.onActive()
        // Sources are attached only while observed. onInactive detaches them and resets the value
        // to null, so each activation starts from an unknown state.
        networkStates.forEach { addSource(it, Observer { networkStateChange -> updateAggregateState(networkStateChange) }) }
        Timber.d("Listening for $logName connections")
    }

    override fun onInactive() {
        super.onInactive()
        networkStates.forEach { removeSource(it) }
        value = null
        Timber.d("Not listening for $logName connections")
    }

    fun onConnectedState(state: NetworkState.Connected): NetworkState? {
        return if (!isConnectionValid(state)) {
            // True only for a non-null, non-Connected value. An invalid connection turns a null or
            // Connected value into Disconnected, and leaves an existing Disconnected alone.
            if (value !is NetworkState.Connected?) {
                Timber.d("$logName connection not valid, doing nothing - current state = $value")
                null
            } else {
                Timber.d("Setting $logName state to Disconnected - Connection not valid")
                NetworkState.Disconnected()
            }
        } else {
            Timber.d("Handling valid $logName connection")
            state
        }
    }

    /**
     * With no value yet, the disconnect is taken as is. With a non-connected value it is dropped,
     * and with a connected value it applies only to that same network.
     */
    open fun onDisconnectedState(state: NetworkState.Disconnected): NetworkState? {
        when (val existing = value) {
            null -> {
                // do nothing
            }
            !is NetworkState.Connected -> {
                Timber.d("Not connected, not changing $logName connection state - current = $existing")
                return null
            }
            is NetworkState.Connected -> {
                // Ignore a disconnect for a network other than the one we are connected to
                if (existing.network != state.network) {
                    Timber.d(
                        "Got a disconnect for $logName for network: ${state.network}, " +
                            "but not for network we're connected to: ${existing.network}"
                    )
                    return null
                }
            }
        }

        Timber.d("Handling disconnected for $logName - state = $state")
        return state
    }

    protected abstract fun isConnectionValid(state: NetworkState.Connected): Boolean
}
