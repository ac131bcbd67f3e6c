package com.brirevik.spire.firmware.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.brirevik.spire.firmware.data.FirmwareMetadata
import com.brirevik.spire.firmware.manager.FirmwareManager
import com.brirevik.spire.firmware.manager.FirmwareManager.FirmwareState
import com.brirevik.spire.remote.ConnectionState
import com.brirevik.spire.remote.RemoteRequests
import com.brirevik.spire.remote.SpireRemoteConnectionHandler
import com.brirevik.spire.remote.devices.SpireDeviceStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber
import javax.inject.Inject

/**
 * View model of FirmwareUpdateNeededActivity, the screen ConnectActivity opens when the connected
 * Spire device needs (or may take) a firmware update.
 *
 * It shows what FirmwareManager knows (update available, mandatory or not, or an API mismatch
 * without a known update file) and, when the user asks for the update, moves on to the download
 * screen (file not on the phone yet) or to the transfer and install screen (file downloaded and
 * the device connected). A downloaded file with no device connection closes the screen, so that
 * ConnectActivity reconnects and opens the transfer screen itself.
 */
class FirmwareUpdateViewModel @Inject constructor(
    application: Application,
    private val firmwareManager: FirmwareManager,
    private val commandClient: RemoteRequests,
    private val connectionState: LiveData<ConnectionState>,
    private val spireRemoteConnectionHandler: SpireRemoteConnectionHandler,
    private val spireDevicesRepository: SpireDeviceStore
) : AndroidViewModel(application) {

    sealed class ViewState {
        object Checking : ViewState()
        object UpToDate : ViewState()
        object ApiMismatch : ViewState()
        data class UpdateAvailable(
            val firmwareMetadata: FirmwareMetadata,
            val mandatory: Boolean,
            val installedVersion: String?
        ) : ViewState()
    }

    sealed class Navigation {
        object Download : Navigation()
        object TransferAndInstall : Navigation()
        object Close : Navigation()
    }

    private val mutableViewState = MediatorLiveData<ViewState>()
    val viewState: LiveData<ViewState> = mutableViewState

    /**
     * The next screen to open; set back to null by [onNavigationHandled].
     */
    private val mutableNavigation = MutableLiveData<Navigation?>()
    val navigation: LiveData<Navigation?> = mutableNavigation

    /**
     * The metadata of the last update shown, kept so that the update can be asked for again after
     * a failed or canceled download.
     */
    private var lastUpdate: ViewState.UpdateAvailable? = null

    /**
     * True between the user asking for the update and the manager answering with NeedToDownload
     * or Downloaded, so a Downloaded state left over from earlier does not navigate by itself.
     */
    private var updateRequested = false

    init {
        mutableViewState.addSource(firmwareManager.state) { handleFirmwareState(it) }

        when (firmwareManager.state.value) {
            is FirmwareState.UpdateAvailable, FirmwareState.ApiMismatch, FirmwareState.Checking -> Unit
            // Any other state (e.g. after a failed download) is analyzed again from the cached
            // metadata, which posts UpdateAvailable, ApiMismatch or UpToDate. Hashing a cached file
            // can take a while, so this runs off the main thread.
            else -> viewModelScope.launch(Dispatchers.IO) { firmwareManager.analyzeFirmwareMetadata() }
        }
    }

    val isMandatory: Boolean
        get() = lastUpdate?.mandatory ?: (firmwareManager.state.value == FirmwareState.ApiMismatch)

    private fun handleFirmwareState(firmwareState: FirmwareState?) {
        Timber.d("Firmware update screen - handling firmware state $firmwareState")
        when (firmwareState) {
            FirmwareState.Checking -> mutableViewState.value = ViewState.Checking
            FirmwareState.UpToDate -> mutableViewState.value = ViewState.UpToDate
            FirmwareState.ApiMismatch -> mutableViewState.value = ViewState.ApiMismatch
            is FirmwareState.UpdateAvailable -> {
                val update = ViewState.UpdateAvailable(
                    firmwareState.firmwareMetadata,
                    firmwareState.mandatory,
                    spireDevicesRepository.lastConnectedPairedSpireDevice?.versionInfo?.modusAppVersion
                )
                lastUpdate = update
                mutableViewState.value = update
            }
            is FirmwareState.NeedToDownload -> if (updateRequested) {
                updateRequested = false
                mutableNavigation.value = Navigation.Download
            }
            is FirmwareState.Downloaded -> if (updateRequested) {
                updateRequested = false
                mutableNavigation.value = if (connectionState.value == ConnectionState.Connected) {
                    Navigation.TransferAndInstall
                } else {
                    Timber.d("Firmware downloaded but no Spire device connected - back to connecting")
                    Navigation.Close
                }
            }
            // A failed or canceled download shows the update offer again.
            is FirmwareState.DownloadFailed, FirmwareState.DownloadCanceled -> lastUpdate?.let {
                updateRequested = false
                mutableViewState.value = it
            }
            else -> Unit
        }
    }

    /**
     * The user asked for the update: the manager tells whether the file must be downloaded first.
     */
    fun onUpdateClicked() {
        val update = lastUpdate ?: run {
            Timber.w("Update requested without a known update")
            return
        }
        updateRequested = true
        firmwareManager.determineDownloadState(update.firmwareMetadata)
    }

    /**
     * Fetches the firmware metadata again (e.g. after an API mismatch without a known update).
     */
    fun onCheckAgainClicked() {
        viewModelScope.launch {
            firmwareManager.ensureFirmwareMetadata()
        }
    }

    /**
     * The user declined the update. A mandatory update leaves the device unusable with this app,
     * so the device is disconnected; an optional one just closes the screen.
     */
    fun onLaterClicked() {
        if (isMandatory) {
            Timber.d("Mandatory firmware update declined - disconnecting")
            spireRemoteConnectionHandler.disconnect()
        }
        mutableNavigation.value = Navigation.Close
    }

    fun onNavigationHandled() {
        mutableNavigation.value = null
    }
}
