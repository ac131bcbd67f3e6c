package com.brirevik.spire.network.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.connection.manager.PairingAndConnectionManager
import com.brirevik.spire.network.connection.DeviceWifiScanAndConnectionManager
import com.brirevik.spire.network.data.WifiNetworkDto
import com.brirevik.spire.network.data.WifiScanState
import com.brirevik.spire.network.ui.WifiSearchState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber
import javax.inject.Inject

/**
 * View model of WifiSearchActivity: asks the device (over Bluetooth) for the Wi-Fi networks it
 * sees and hands the one the user picks to the pairing and connection flow.
 */
class ConnectionStatus @Inject constructor(
    private val deviceWifiScanAndConnectionManager: DeviceWifiScanAndConnectionManager,
    private val pairingAndConnectionManager: PairingAndConnectionManager
) : ViewModel() {

    private val state = MutableLiveData<WifiSearchState>()
    private var searchJob: Job? = null

    fun searchState(): LiveData<WifiSearchState> = state

    /**
     * Starts a new search, cancelling a running one. While the device is still scanning it is
     * asked again every [POLL_INTERVAL_MS], at most [MAX_POLLS] times.
     */
    fun startSearch() {
        searchJob?.cancel()
        state.value = WifiSearchState.SearchingState
        searchJob = viewModelScope.launch {
            repeat(MAX_POLLS) {
                val result = try {
                    deviceWifiScanAndConnectionManager.startScanningForNetworksOnDevice()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    zerror("Wi-Fi network search on the device failed: ${e.message}")
                    WifiScanState.ScanFailed
                }
                Timber.d("Device Wi-Fi scan state - $result")
                when (result) {
                    is WifiScanState.Scanning -> delay(POLL_INTERVAL_MS)
                    is WifiScanState.WifiNetworksFound -> {
                        state.value = if (result.networks.isEmpty()) {
                            WifiSearchState.NoneFoundState
                        } else {
                            WifiSearchState.ResultsState(result.networks)
                        }
                        return@launch
                    }
                    is WifiScanState.Idle -> {
                        state.value = WifiSearchState.NoneFoundState
                        return@launch
                    }
                    is WifiScanState.ScanFailed -> {
                        state.value = WifiSearchState.ErrorState
                        return@launch
                    }
                }
            }
            state.value = WifiSearchState.NoneFoundState
        }
    }

    fun stopSearch() {
        searchJob?.cancel()
        searchJob = null
    }

    /** The password is asked for next (DeviceWifiPasswordActivity, StatusReporter). */
    fun selectSecuredNetwork(networkDto: WifiNetworkDto) {
        stopSearch()
        pairingAndConnectionManager.setNetworkInfo(networkDto)
    }

    /** An open network needs no password, so the device is put on it at once. */
    fun selectOpenNetwork(networkDto: WifiNetworkDto) {
        stopSearch()
        pairingAndConnectionManager.setNetworkInfo(networkDto)
        pairingAndConnectionManager.connectToWifi()
    }

    override fun onCleared() {
        super.onCleared()
        stopSearch()
    }

    companion object {
        const val POLL_INTERVAL_MS = 1000L
        const val MAX_POLLS = 30
    }
}
