/*
 * Maps the remote connection status to a two-state header (Connected or Disconnected), exposes it
 * as LiveData, and logs a setup-started analytics event. In init, the first value is read at once
 * from isConnected(). After that, each emission of the connectionState LiveData replaces it
 * through updateHeaderState.
 */
package com.brirevik.spire.factory

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import com.brirevik.spire.analytics.data.AnalyticsEvent
import com.brirevik.spire.analytics.manager.AnalyticsManager
import com.brirevik.spire.remote.ConnectionState
import com.brirevik.spire.remote.ConnectionStatus

class HeaderViewModel(
    private val spireRemoteConnectionModel: ConnectionStatus,
    private val analyticsManager: AnalyticsManager
) : ViewModel() {

    private val _headerViewState = MediatorLiveData<HeaderState>()

    val headerViewState: MediatorLiveData<HeaderState> = _headerViewState

    sealed class HeaderState {
        object Connected : HeaderState()
        object Disconnected : HeaderState()
    }

    init {
        // Seeded before addSource so observers get a value before the source emits.
        // LiveData.setValue must run on the main thread, so this ViewModel has to be built there.
        _headerViewState.setValue(initialHeaderState())
        // A MediatorLiveData only forwards source emissions while it has an active observer.
        _headerViewState.addSource(spireRemoteConnectionModel.connectionState) { updateHeaderState(it) }
    }

    private fun updateHeaderState(state: ConnectionState) {
        // A connection after a normal handshake is Unknown, after a setup handshake Connected (see
        // SpireRemoteConnectionHandlerUtils.resolveHandshakeResult); every other state shows Disconnected.
        if (state is ConnectionState.Unknown || state is ConnectionState.Connected) {
            _headerViewState.setValue(HeaderState.Connected)
        } else {
            _headerViewState.setValue(HeaderState.Disconnected)
        }
    }

    private fun initialHeaderState(): HeaderState {
        // Same mapping as updateHeaderState, but taken from the current status, since the
        // connectionState source has not emitted yet.
        return if (spireRemoteConnectionModel.isConnected()) {
            HeaderState.Connected
        } else {
            HeaderState.Disconnected
        }
    }

    fun trackSetupStarted() {
        // The origin is always reported as Project list, whichever screen calls this.
        analyticsManager.trackEvent(
            AnalyticsEvent(
                "Setup started",
                listOf("Origin" to "Project list")
            )
        )
    }
}
