package com.brirevik.spire.network.viewmodel

import android.net.wifi.WifiManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brirevik.spire.common.broadcast.ExposedLiveEvent
import com.brirevik.spire.common.broadcast.LiveEvent
import com.brirevik.spire.common.extensions.asLiveData
import com.brirevik.spire.common.extensions.fire
import com.brirevik.spire.platform.AndroidVersion
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import javax.inject.Inject

class EnableWifiViewModel @Inject constructor(private val wifiManager: WifiManager) : ViewModel() {

    private val _shouldFinish = ExposedLiveEvent<Unit>()
    val shouldFinish: LiveEvent<Unit> = _shouldFinish.asBase()

    private val _isDenialSnackbarVisible = MutableLiveData(false)
    val isDenialSnackbarVisible: LiveData<Boolean> = _isDenialSnackbarVisible.asLiveData()

    // On legacy Android versions Wi-Fi can be enabled programmatically; otherwise the user is
    // sent to the Wi-Fi settings panel to turn it on.
    private val _shouldShowWifiSettingsPanel = ExposedLiveEvent<Unit>()
    val shouldShowWifiSettingsPanel = _shouldShowWifiSettingsPanel.asBase()

    /**
     * Holds the most recently launched check. While that check is active, enableWifi returns
     * early.
     */
    private var checkingEnablementJob: Job? = null

    /**
     * Finishes at once if Wi-Fi is already on. Otherwise the check runs in viewModelScope and is
     * cancelled when the ViewModel is cleared.
     */
    fun checkWifiEnablement() {
        if (wifiManager.isWifiEnabled) {
            _shouldFinish.fire()
            return
        }

        // Wait a little while before checking the actual Wi-Fi state.
        checkingEnablementJob = viewModelScope.launch {
            // Waits 500 ms before reading the state. If it is still enabling, it then polls ten
            // more times at 500 ms each, so the snackbar can appear after about 500 + 10 × 500 =
            // 5500 ms.
            delay(500)

            when (wifiManager.wifiState) {
                WifiManager.WIFI_STATE_ENABLING -> {
                    // Wi-Fi is in the process of being enabled. Wait a few more seconds to see if the
                    // changes take effect on their own.
                    repeat(10) {
                        delay(500)
                        if (wifiManager.isWifiEnabled) {
                            _shouldFinish.fire()
                            return@launch
                        }
                    }

                    // It still hasn't been enabled, so show the denial snackbar.
                    _isDenialSnackbarVisible.value = true
                }

                WifiManager.WIFI_STATE_ENABLED -> {
                    _shouldFinish.fire()
                }

                else -> {
                    // Show a snackbar to let the user know we weren't able to successfully enable
                    // Wi-Fi.
                    _isDenialSnackbarVisible.value = true
                }
            }
        }
    }

    fun enableWifi() {
        if (wifiManager.isWifiEnabled) {
            _shouldFinish.fire()
            return
        }

        // Returns while a check is pending, so the snackbar is left unchanged and no event fires.
        if (checkingEnablementJob?.isActive == true) {
            // Don't try to re-enable if we're already monitoring the state.
            return
        }

        // Hides an earlier denial before trying again.
        _isDenialSnackbarVisible.value = false

        if (AndroidVersion.isLegacyAndroid) {
            @Suppress("DEPRECATION")
            wifiManager.isWifiEnabled = true
            // Just assume it was successful.
            _shouldFinish.fire()
        } else {
            _shouldShowWifiSettingsPanel.fire()
        }
    }
}
