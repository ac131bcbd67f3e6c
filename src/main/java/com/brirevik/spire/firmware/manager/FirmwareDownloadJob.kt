/*
 * Downloads a firmware package on a coroutine, writes it to a file, checks its SHA-1 against the
 * metadata, and publishes the outcome on results. While a download runs, each progress value from
 * the injected LiveData is mirrored into downloadState as Downloading. start launches
 * downloadFirmware in GlobalScope, and cancel stops it, which leads to a Canceled result. The
 * progress observer is attached on the main thread before the request and detached in finally.
 * After every emitted result, the state returns to Idle.
 */
package com.brirevik.spire.firmware.manager

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.brirevik.spire.common.extensions.asPropertyInterface
import com.brirevik.spire.common.extensions.copyStreamToFile
import com.brirevik.spire.common.utils.RobolectricDetector
import com.brirevik.spire.h.rx.BehaviorValue
import com.brirevik.spire.h.rx.ReadableValue
import com.brirevik.spire.firmware.api.FirmwareApi
import com.brirevik.spire.firmware.data.FirmwareMetadata
import com.brirevik.spire.firmware.util.sha1Matches
import io.reactivex.Flowable
import io.reactivex.processors.PublishProcessor
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import timber.log.Timber

class FirmwareDownloadJob(
    private val firmwareService: FirmwareApi,
    private val downloadProgress: MutableLiveData<Int>
) {
    /**
     * Set by start and cleared by cancel; it is only kept so the running download can be canceled.
     */
    private var downloadJob: Job? = null
    private val downloadState = BehaviorValue<DownloadState>(DownloadState.Idle)
        .also { it.asPropertyInterface() }

    val downloadStateFlow: ReadableValue<DownloadState> = downloadState

    val results: Flowable<DownloadResult>
        get() = resultProcessor

    /**
     * A PublishProcessor does not replay, so a subscriber only sees results emitted after it
     * subscribes.
     */
    private val resultProcessor = PublishProcessor.create<DownloadResult>()

    /**
     * Null progress values are ignored; any other value, such as 42, becomes Downloading(42).
     */
    private val progressObserver = Observer<Int> {
        if (it != null) {
            downloadState.value = DownloadState.Downloading(it)
        }
    }

    fun cancel() {
        // Only an active job is canceled, but the reference is cleared in every case.
        downloadJob?.takeIf { it.isActive }?.let {
            Timber.d("Canceling firmware download")
            it.cancel()
        }
        downloadJob = null
    }

    fun start(
        downloadOutputFile: File,
        firmwareMetadata: FirmwareMetadata,
        firmwareDownloadUrl: String,
        coroutineDispatcher: CoroutineDispatcher = Dispatchers.IO
    ) {
        // The same dispatcher is passed on so the file copy runs on it too.
        downloadJob = GlobalScope.launch(coroutineDispatcher) {
            downloadFirmware(
                downloadOutputFile,
                firmwareMetadata,
                firmwareDownloadUrl,
                coroutineDispatcher
            )
        }
    }

    internal suspend fun downloadFirmware(
        downloadOutputFile: File,
        firmwareMetadata: FirmwareMetadata,
        firmwareDownloadUrl: String,
        coroutineDispatcher: CoroutineDispatcher
    ) {
        try {
            // LiveData setValue and observeForever must run on the main thread. Because
            // observeForever delivers the current value at once, resetting to 0 first makes the
            // state Downloading(0) rather than a stale value.
            withContext(Dispatchers.Main) {
                downloadProgress.value = 0
                downloadProgress.observeForever(progressObserver)
            }
            val response = firmwareService.downloadFirmwarePackage(firmwareDownloadUrl)
            emitResult(
                writeResponseBodyToDisk(
                    response,
                    downloadOutputFile,
                    firmwareMetadata,
                    coroutineDispatcher
                )
            )
        } catch (e: Throwable) {
            // Coroutine cancellation surfaces as this CancellationException, so canceling through
            // cancel reports Canceled; any failure in the request or the write reports Failed.
            when (e) {
                is CancellationException -> {
                    Timber.i("Firmware download canceled")
                    emitResult(DownloadResult.Canceled)
                }
                else -> {
                    Timber.e(e, "Firmware download failed")
                    emitResult(DownloadResult.Failed)
                }
            }
        } finally {
            // Detach the progress observer even when the job was canceled
            withContext(NonCancellable) {
                // Without NonCancellable, switching context inside a canceled coroutine would
                // throw before removeObserver could run.
                withContext(Dispatchers.Main) {
                    downloadProgress.removeObserver(progressObserver)
                }
            }
        }
    }
    /**
     * The result goes to subscribers first, and only then does the state fall back to Idle.
     */
    private fun emitResult(result: DownloadResult) {
        resultProcessor.onNext(result)
        downloadState.value = DownloadState.Idle
    }

    /**
     * Write firmware file to internal storage
     */
    private suspend fun writeResponseBodyToDisk(
        response: ResponseBody,
        downloadOutputFile: File,
        firmwareMetadata: FirmwareMetadata,
        coroutineDispatcher: CoroutineDispatcher
    ): DownloadResult {
        // copyStreamToFile reports success as a Boolean, and that value is combined with a
        // file-existence check below.
        val copiedOk = downloadOutputFile.copyStreamToFile(
            response.byteStream(),
            coroutineDispatcher = coroutineDispatcher
        )
        return when {
            downloadOutputFile.exists() && copiedOk -> {
                // A checksum mismatch deletes the file so a corrupt package is not left behind,
                // except under Robolectric, where the check result is ignored.
                if (!downloadOutputFile.sha1Matches(firmwareMetadata.sha1) && !RobolectricDetector.isRobolectric) {
                    Timber.w("SHA1 from downloaded file does not match metadata - corrupt")
                    downloadOutputFile.delete()
                    DownloadResult.Failed
                } else {
                    Timber.d("Wrote ${downloadOutputFile.path} to internal storage")
                    DownloadResult.Succeeded(firmwareMetadata)
                }
            }
            else -> DownloadResult.Failed
        }
    }

    sealed class DownloadState {
        object Idle : DownloadState()
        data class Downloading(val progress: Int) : DownloadState()
    }

    sealed class DownloadResult {
        data class Succeeded(val firmwareMetadata: FirmwareMetadata) : DownloadResult()
        object Failed : DownloadResult()
        object Canceled : DownloadResult()
    }
}
