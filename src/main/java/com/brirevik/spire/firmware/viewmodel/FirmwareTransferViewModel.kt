package com.brirevik.spire.firmware.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.viewModelScope
import com.brirevik.spire.firmware.data.FirmwareMetadata
import com.brirevik.spire.firmware.manager.FirmwareManager
import com.brirevik.spire.firmware.manager.FirmwareManager.FirmwareState
import com.brirevik.spire.network.connection.InternetConnectionProcessManager
import com.brirevik.spire.prefs.AppSettings
import com.brirevik.spire.remote.devices.SpireDeviceStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber
import javax.inject.Inject
import kotlin.math.roundToInt

/**
 * View model of FirmwareTransferAndInstallActivity: sends the downloaded firmware file to the
 * connected Spire device (FirmwareManager.startFileTransfer), then has the device install it
 * (installFirmwareMetadata) and reports the result the device sends back.
 */
class FirmwareTransferViewModel @Inject constructor(
    application: Application,
    private val firmwareManager: FirmwareManager,
    private val appSettings: AppSettings,
    private val internetConnectionProcessManager: InternetConnectionProcessManager,
    private val spireDevicesRepository: SpireDeviceStore
) : AndroidViewModel(application) {

    sealed class ViewState {
        object Preparing : ViewState()
        /** Transfer progress in percent. */
        data class Transferring(val progress: Int) : ViewState()
        object Installing : ViewState()
        object Succeeded : ViewState()
        object TransferFailed : ViewState()
        object InstallFailed : ViewState()
        object Canceled : ViewState()
        /** No downloaded firmware file for the update: nothing to send. */
        object NotDownloaded : ViewState()
    }

    private val mutableViewState = MediatorLiveData<ViewState>()
    val viewState: LiveData<ViewState> = mutableViewState

    /**
     * The update being sent, taken from the manager's state; kept for a retry.
     */
    private var firmwareMetadata: FirmwareMetadata? = null

    /**
     * Set once the transfer has been started, so a Downloaded state that is delivered again (e.g.
     * to a new observer) does not start a second transfer.
     */
    private var transferStarted = false

    /**
     * Set when the user leaves before the transfer started, so metadata analysis still running
     * does not start a transfer afterwards.
     */
    private var canceledBeforeStart = false

    init {
        mutableViewState.value = ViewState.Preparing
        mutableViewState.addSource(firmwareManager.state) { handleFirmwareState(it) }
        start()
    }

    private fun start() {
        // The file goes over the network the Spire device is on; an Internet connection process
        // still running would switch the phone to another network in the middle of the transfer.
        if (internetConnectionProcessManager.state.value != InternetConnectionProcessManager.State.Stopped) {
            internetConnectionProcessManager.stopConnectionProcess()
        }

        when (val state = firmwareManager.state.value) {
            // These are handled by the state observer.
            is FirmwareState.Downloaded, is FirmwareState.UpdateAvailable, is FirmwareState.Transferring,
            FirmwareState.Installing -> Unit
            else -> {
                Timber.d("Firmware transfer screen opened in state $state - analyzing metadata")
                // Posts UpdateAvailable (or UpToDate / ApiMismatch); hashing runs off the main thread.
                viewModelScope.launch(Dispatchers.IO) { firmwareManager.analyzeFirmwareMetadata() }
            }
        }
    }

    private fun handleFirmwareState(firmwareState: FirmwareState?) {
        Timber.d("Firmware transfer screen - handling firmware state $firmwareState")
        if (canceledBeforeStart) return
        when (firmwareState) {
            is FirmwareState.UpdateAvailable -> if (!transferStarted) {
                firmwareMetadata = firmwareState.firmwareMetadata
                // Answers Downloaded or NeedToDownload.
                firmwareManager.determineDownloadState(firmwareState.firmwareMetadata)
            }
            is FirmwareState.Downloaded -> if (!transferStarted) {
                firmwareMetadata = firmwareState.firmwareMetadata
                startTransfer(firmwareState.firmwareMetadata)
            }
            is FirmwareState.NeedToDownload -> if (!transferStarted) {
                mutableViewState.value = ViewState.NotDownloaded
            }
            FirmwareState.UpToDate, FirmwareState.ApiMismatch -> if (!transferStarted) {
                mutableViewState.value = ViewState.NotDownloaded
            }
            is FirmwareState.Transferring -> {
                mutableViewState.value = ViewState.Transferring((firmwareState.progress * 100).roundToInt())
            }
            is FirmwareState.TransferSucceeded -> {
                // The device has the file: have it install it. The result arrives as an update
                // results message and moves the state to UpdateSucceeded or InstallFailed.
                firmwareManager.installFirmwareMetadata(firmwareState.firmwareMetadata)
            }
            FirmwareState.Installing -> mutableViewState.value = ViewState.Installing
            FirmwareState.UpdateSucceeded -> mutableViewState.value = ViewState.Succeeded
            is FirmwareState.TransferFailed -> {
                transferStarted = false
                mutableViewState.value = ViewState.TransferFailed
            }
            is FirmwareState.InstallFailed -> {
                transferStarted = false
                mutableViewState.value = ViewState.InstallFailed
            }
            FirmwareState.TransferCanceled -> {
                transferStarted = false
                mutableViewState.value = ViewState.Canceled
            }
            else -> Unit
        }
    }

    private fun startTransfer(metadata: FirmwareMetadata) {
        Timber.d("Starting firmware transfer - version ${metadata.version} to " +
                "${spireDevicesRepository.lastConnectedPairedSpireDevice?.serialNumber}")
        transferStarted = true
        mutableViewState.value = ViewState.Transferring(0)
        firmwareManager.startFileTransfer(metadata)
    }

    /**
     * Only the transfer can be canceled; once the device installs, it has to finish.
     */
    val isCancelable: Boolean
        get() = mutableViewState.value.let {
            it is ViewState.Preparing || it is ViewState.Transferring
        }

    fun cancel() {
        if (mutableViewState.value is ViewState.Transferring) {
            firmwareManager.cancelFileTransfer()
        } else {
            canceledBeforeStart = true
            mutableViewState.value = ViewState.Canceled
        }
    }

    fun retry() {
        canceledBeforeStart = false
        val metadata = firmwareMetadata
        if (metadata == null) {
            start()
        } else {
            startTransfer(metadata)
        }
    }
}
