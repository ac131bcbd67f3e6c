/*
 * Drives InternetConnectionProcessManager for the connection fragment. It hands the manager's
 * state LiveData straight to the view and also observes it permanently from init until onCleared,
 * turning states into ConnectionSignals emissions. Start, retry, stop and Wi-Fi enable failure all
 * end in calls on the same manager.
 */
package com.brirevik.spire.network.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.brirevik.spire.network.connection.InternetConnectionProcessManager
import com.brirevik.spire.network.connection.InternetConnectionProcessManager.State
import com.brirevik.spire.network.data.WifiConnectionRequest
import com.brirevik.spire.network.data.connectivity.ConnectionSignals
import com.brirevik.spire.prefs.AppSettings
import timber.log.Timber
import javax.inject.Inject

/**
 * View model of InternetConnectionFragment: runs the internet connection process and reports its
 * outcome through [ConnectionSignals] (connected, disconnected, Wi-Fi enablement).
 */
class InternetConnectionViewModel @Inject constructor(
    private val appSettings: AppSettings,
    private val internetConnectionProcessManager: InternetConnectionProcessManager,
    private val connectionSignals: ConnectionSignals
) : ViewModel(), WifiEnableListener {

    val state: LiveData<State> = internetConnectionProcessManager.state

    /**
     * Runs for every state change, even while no screen observes, because it is registered with
     * observeForever. Disconnected is reported as Wi-Fi enabled; states not listed emit nothing.
     */
    private val stateObserver = Observer<State> { state ->
        when (state) {
            is State.Connected -> connectionSignals.connected().onNext(Unit)
            is State.ConnectionError, State.Unavailable -> connectionSignals.disconnected().onNext(Unit)
            State.Disconnected -> connectionSignals.wifiEnabled().onNext(true)
            else -> Unit
        }
    }

    init {
        // observeForever has no lifecycle owner, so the matching removeObserver in onCleared is
        // what ends this subscription.
        internetConnectionProcessManager.state.observeForever(stateObserver)
    }

    /**
     * Cellular data is used only where the user allowed it for downloads; otherwise only Wi-Fi.
     */
    fun startConnection(wifiConnectionRequest: WifiConnectionRequest? = null) {
        Timber.d("Starting internet connection")
        // Example: with no request and cellular allowed, wifiOnly is false; passing any request,
        // or turning the setting off, makes it true.
        val wifiOnly = wifiConnectionRequest != null || !appSettings.autoEnableCellularForFirmwareDownload
        internetConnectionProcessManager.startConnectionProcess(wifiOnly, wifiConnectionRequest)
    }

    fun retry() {
        // Refresh is signalled first, then the running process is stopped before a new one starts
        // with no request.
        connectionSignals.refresh().onNext(Unit)
        internetConnectionProcessManager.stopConnectionProcess()
        startConnection()
    }

    fun stopConnection() {
        internetConnectionProcessManager.stopConnectionProcess()
    }

    override fun onEnableFailed() {
        Timber.w("Wi-Fi could not be enabled")
        connectionSignals.wifiEnabled().onNext(false)
        internetConnectionProcessManager.stopConnectionProcess()
    }

    override fun onCleared() {
        super.onCleared()
        internetConnectionProcessManager.state.removeObserver(stateObserver)
    }
}
