/*
 * Turns the FirmwareManager's state LiveData into view states for the download screen. It starts a
 * download when one is needed and retries a failed download after a one-second timer. A generation
 * counter lets cancel() and newer failures invalidate timers that are still waiting.
 */
package com.brirevik.spire.firmware.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import com.brirevik.spire.common.extensions.setValueIfChanged
import com.brirevik.spire.common.utils.CountdownTimer
import com.brirevik.spire.firmware.manager.FirmwareManager
import com.brirevik.spire.firmware.manager.FirmwareManager.FirmwareState
import timber.log.Timber
import javax.inject.Inject

class FirmwareDownloadViewModel @Inject constructor(private val firmwareManager: FirmwareManager) : ViewModel() {
    sealed class FirmwareDownloadViewState {
        data class Downloading(val progress: Int) : FirmwareDownloadViewState()
        object Completed : FirmwareDownloadViewState()
        object Failed : FirmwareDownloadViewState()
        object Idle : FirmwareDownloadViewState()
        object Ready : FirmwareDownloadViewState()
    }

    /**
     * A MediatorLiveData observes its sources only while it has an active observer, so
     * handleFirmwareState runs only while viewState is being observed.
     */
    private val mutableViewState: MediatorLiveData<FirmwareDownloadViewState> = MediatorLiveData()
    val viewState: LiveData<FirmwareDownloadViewState> = mutableViewState
    /**
     * This is the remaining retry budget. It is reset on every NeedToDownload and lowered once for
     * each retried failure.
     */
    private var downloadRetries = NUMBER_OF_DOWNLOAD_RETRIES
    /**
     * Each scheduled retry captures this value. Any later increment makes the retry's onFinish a
     * no-op.
     */
    private var retryGeneration = 0

    init {
        mutableViewState.addSource(firmwareManager.state) { handleFirmwareState(it) }
    }

    private fun handleFirmwareState(firmwareState: FirmwareState?) {
        when (firmwareState) {
            is FirmwareState.NeedToDownload -> {
                // A new download request gets the full budget again, even if earlier failures used
                // some of it up.
                downloadRetries =
                    NUMBER_OF_DOWNLOAD_RETRIES
                firmwareManager.downloadFirmware(firmwareState.firmwareMetadata)
            }
            is FirmwareState.Downloading -> {
                mutableViewState.value = FirmwareDownloadViewState.Downloading(firmwareState.progress)
            }
            is FirmwareState.Downloaded -> {
                mutableViewState.value = FirmwareDownloadViewState.Completed
            }
            FirmwareState.DownloadCanceled -> {
                mutableViewState.setValueIfChanged(FirmwareDownloadViewState.Idle)
            }
            // A Checking state is shown to the user as Ready.
            FirmwareState.Checking -> {
                mutableViewState.value = FirmwareDownloadViewState.Ready
            }
            is FirmwareState.DownloadFailed -> {
                // With a budget of 3, the first three failures schedule retries and leave 2, 1 and
                // 0 retries. The fourth failure sets Failed.
                if (downloadRetries > 0) {
                    --downloadRetries
                    Timber.w(
                        "Download failed - retrying after " +
                            "${Companion.MILLI_SECONDS_WAIT_BEFORE_DOWNLOAD_RETRY} MS - " +
                            "retries left = $downloadRetries"
                    )
                    // Incrementing here also voids an older pending timer, so at most one retry is
                    // ever live.
                    val generation = ++retryGeneration
                    CountdownTimer(Companion.MILLI_SECONDS_WAIT_BEFORE_DOWNLOAD_RETRY,
                        onFinish = {
                            if (generation == retryGeneration) {
                                // The retry reuses the metadata carried by the failed state.
                                firmwareManager.downloadFirmware(firmwareState.firmwareMetadata)
                            }
                        })
                        .start()
                } else {
                    Timber.e("Download failed - Error")
                    mutableViewState.value = FirmwareDownloadViewState.Failed
                }
            }
            else -> Unit
        }
    }

    /**
     * Cancels the firmware download when this ViewModel is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        // Clearing the ViewModel shuts down the manager and drops any pending retry.
        cancel()
    }

    fun cancel() {
        // This must happen before the shutdown so that a timer firing later does not start a new
        // download.
        retryGeneration++
        firmwareManager.shutdown()
        mutableViewState.setValueIfChanged(FirmwareDownloadViewState.Idle)
    }

    companion object {
        /**
         * This is the delay in milliseconds between a failure and its retry.
         */
        private const val MILLI_SECONDS_WAIT_BEFORE_DOWNLOAD_RETRY: Long = 1000
        /** Number of download retries before the download is reported as failed */
        private const val NUMBER_OF_DOWNLOAD_RETRIES = 3
    }
}
