/*
 * Tracks a firmware update for the last connected paired device and publishes each step as a
 * FirmwareState through one MediatorLiveData. ensureFirmwareMetadata fetches metadata for every
 * UpdateType and analyzeFirmwareMetadata picks UpToDate, ApiMismatch or UpdateAvailable.
 * downloadFirmware or determineDownloadState then settle the local file, startFileTransfer sends a
 * start command and streams the file to the device, and installFirmwareMetadata sends the update
 * command and sets Installing. The device's verdict arrives through onFirmwareUpdateResults only
 * after the remote service is bound, and on API 6 or later it is acknowledged before the final
 * state is set. The state, the download subscription and the transfer task are shared across these
 * calls, so their order matters.
 */
package com.brirevik.spire.firmware.manager

import android.content.Context
import android.os.AsyncTask
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.brirevik.spire.common.extensions.LambdaObserver
import com.brirevik.spire.common.extensions.exhaustive
import com.brirevik.spire.common.extensions.toJsonSafely
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.firmware.api.FirmwareApi
import com.brirevik.spire.firmware.data.FirmwareMetadata
import com.brirevik.spire.firmware.data.UpdateType
import com.brirevik.spire.firmware.data.fileName
import com.brirevik.spire.firmware.data.isDeviceUpdateRequiredDueToApiMismatch
import com.brirevik.spire.firmware.data.sizeMB
import com.brirevik.spire.firmware.repository.FirmwareMetadataRepository
import com.brirevik.spire.firmware.repository.SecretFirmwareTestingArea
import com.brirevik.spire.firmware.util.deleteIfSha1DoesNotMatch
import com.brirevik.spire.firmware.util.sha1Matches
import com.brirevik.spire.firmware.utils.FirmwareManagerUtils
import com.brirevik.spire.firmware.utils.FixedPointScaler
import com.brirevik.spire.firmware.utils.FirmwareDialogs
import com.brirevik.spire.json.MoshiProvider
import com.brirevik.spire.network.util.endsWithAny
import com.brirevik.spire.remote.AudioFileLoader
import com.brirevik.spire.remote.ErrorCompletion
import com.brirevik.spire.remote.RemoteEventListener
import com.brirevik.spire.remote.RemoteInfo
import com.brirevik.spire.remote.RemoteRequests
import com.brirevik.spire.remote.SpireRemoteServiceManager
import com.brirevik.spire.remote.SpireRemoteTaskError
import com.brirevik.spire.remote.SpireSubscriptionHandler
import com.brirevik.spire.remote.command.ProgressCommandSender
import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.SerializedCommand
import com.brirevik.spire.remote.data.firmware.FirmwareAcknowledgeUpdateResultsCommand
import com.brirevik.spire.remote.data.firmware.FirmwareCancelFileTransferCommand
import com.brirevik.spire.remote.data.firmware.FirmwareStartFileTransferCommand
import com.brirevik.spire.remote.data.firmware.FirmwareUpdateCommand
import com.brirevik.spire.remote.data.firmware.FirmwareUpdateResultsMessage
import com.brirevik.spire.remote.data.hasMoshiAnnotation
import com.brirevik.spire.remote.data.ui.ShowDefaultViewForCurrentAudioEngineModeCommand
import com.brirevik.spire.remote.devices.SpireDeviceStore
import com.brirevik.spire.settings.NonPersistentSettingsHolder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import timber.log.Timber
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.reflect.KClass
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.staticProperties

/**
 * Injected singleton that acts as a RemoteEventListener, but it only receives device events once
 * handleServiceBindingState has seen a Bound state and registered it with the subscription
 * handler.
 */
@Singleton
class FirmwareManager @Inject constructor(
    private val context: Context,
    private val firmwareService: FirmwareApi,
    private val firmwareRepository: FirmwareMetadataRepository,
    private val commandClient: RemoteRequests,
    private val fileTransferClient: AudioFileLoader,
    private val spireSubscriptionHandler: SpireSubscriptionHandler,
    spireRemoteServiceManager: SpireRemoteServiceManager,
    private val firmwareDownloadJob: FirmwareDownloadJob,
    private val spireDevicesRepository: SpireDeviceStore,
    private val firmwareSettingsRepository: SecretFirmwareTestingArea,
    private val nonPersistentSettingsHolder: NonPersistentSettingsHolder
) : RemoteEventListener {
    /**
     * Holds the task returned by fileTransferClient.startDownload so cancelFileTransfer can cancel
     * it. Each sendFirmwareFile call replaces it, and it stays null until the first transfer
     * starts.
     */
    private var transferTask: AsyncTask<Void, Float, ErrorCompletion>? = null

    /**
     * Writable source of every state change. The analysis path uses postValue, while most other
     * paths assign value directly, and LiveData requires those direct assignments to run on the
     * main thread.
     */
    val stateLiveData = MediatorLiveData<FirmwareState>()
    /**
     * Read-only view for observers. onFirmwareUpdateResults also reads it to decide whether a
     * device result is still expected.
     */
    val state: LiveData<FirmwareState> = stateLiveData

    /**
     * CompositeDisposable of the two download observers created by
     * installFirmwareMetadataDownloads. It is null when no download is being watched.
     */
    private var subscription: Disposable? = null

    /**
     * MediatorLiveData observes its sources only while it has active observers, so binding-state
     * changes reach handleServiceBindingState only while something observes state.
     */
    init {
        try {
            stateLiveData.addSource(
                spireRemoteServiceManager.bindingState,
                LambdaObserver(::handleServiceBindingState)
            )
        } catch (e: Exception) {
            // A failure in addSource is reported through zerror instead of being thrown, so
            // construction of the singleton still completes.
            zerror(e.localizedMessage ?: "Exception without message: ${e.javaClass}")
        }
    }

    /**
     * Decides the update state from locally stored metadata and posts exactly one state on every
     * path. Example trace: the feature is enabled, a device is known, the latest metadata is an
     * update, there is no API mismatch, and the mandatory metadata is newer than the device's
     * version, so the result is UpdateAvailable(latest, true).
     */
    fun analyzeFirmwareMetadata() {
        Timber.d("Analyzing firmware metadata")

        // When the non-persistent boolean setting is false, every check below is skipped and the
        // device is reported as up to date.
        val isEnabled = nonPersistentSettingsHolder.nonPersistentBooleanStream.value
        if (!isEnabled) {
            Timber.w("Firmware updates disabled, setting UpToDate")
            stateLiveData.postValue(FirmwareState.UpToDate)
            return
        }

        // Without a known device nothing can be compared, so UpToDate is posted rather than an
        // error state.
        val spireDevice = spireDevicesRepository.lastConnectedPairedSpireDevice
        if (spireDevice == null) {
            Timber.d("No current device info yet - can't analyze metadata")
            stateLiveData.postValue(FirmwareState.UpToDate)
            return
        }

        val spireDeviceVersionInfo = spireDevice.versionInfo
        // The first value of the pair is the latest metadata for the device's machine type and the
        // second is the mandatory one; either may be null.
        val (latestMetadata, mandatoryMetadata) =
                FirmwareManagerUtils.getFirmwareMetadataPair(firmwareRepository, spireDevice.machineType)

        // With no metadata there is nothing to offer, so only an API mismatch reported by the
        // device's own version info can move the state away from UpToDate.
        if (latestMetadata == null) {
            if (spireDeviceVersionInfo.isDeviceUpdateRequiredDueToApiMismatch()) {
                Timber.d("We have an API mismatch but no firmware metadata")
                stateLiveData.postValue(FirmwareState.ApiMismatch)
            } else {
                stateLiveData.postValue(FirmwareState.UpToDate)
            }
            return
        }

        val isUpdate = spireDeviceVersionInfo.isMetadataAnUpdate(latestMetadata)
        if (!isUpdate) {
            Timber.d("No firmware update available")
            stateLiveData.postValue(FirmwareState.UpToDate)
            return
        }

        Timber.d("Firmware update available")

        // A cached file whose SHA-1 no longer matches the latest metadata is removed here, so a
        // later download or transfer cannot pick up an older image. The boolean result only
        // decides whether to log.
        val latestFirmwareFile = getFirmwareFile(latestMetadata)
        if (latestFirmwareFile != null && latestFirmwareFile.deleteIfSha1DoesNotMatch(latestMetadata.sha1)) {
            Timber.d("Deleted existing firmware file because it does not match the latest")
        }

        // If the device reports an API mismatch and its modusAppVersion equals the latest metadata
        // version, the mismatch state wins over offering this update.
        if (spireDeviceVersionInfo.isDeviceUpdateRequiredDueToApiMismatch() &&
                spireDeviceVersionInfo.modusAppVersion == latestMetadata.version) {
            Timber.d("Detected API mismatch with out of date metadata")
            stateLiveData.postValue(FirmwareState.ApiMismatch)
            return
        }

        // Mandatory only when mandatory metadata exists and is newer than the device's version. A
        // missing mandatory entry yields false.
        val isMandatory = mandatoryMetadata?.let { spireDeviceVersionInfo.isMetadataNewer(it) } ?: false

        Timber.d("Update is mandatory = $isMandatory - size = ${latestMetadata.sizeMB()}MB")
        stateLiveData.postValue(FirmwareState.UpdateAvailable(latestMetadata, isMandatory))
    }

    /**
     * Each UpdateType is fetched on its own, and a failure is logged so the loop continues.
     * Analysis then runs on whatever the repository holds, including metadata stored earlier.
     */
    private suspend fun downloadAndAnalyzeFirmwareMetadata() {
        for (updateType in UpdateType.values()) {
            try {
                Timber.d("Downloading firmware metadata - $updateType")
                fetchMetadataFor(updateType)
            } catch (t: Throwable) {
                Timber.w(t, "Failed to download and store firmware metadata - $updateType")
            }
        }

        analyzeFirmwareMetadata()
        Timber.d("Analyzed firmware metadata")
    }

    /**
     * Checking is set with a direct assignment, so this must start on the main thread; the final
     * state is posted later by analyzeFirmwareMetadata.
     */
    suspend fun ensureFirmwareMetadata() {
        stateLiveData.value = FirmwareState.Checking

        downloadAndAnalyzeFirmwareMetadata()
    }

    /**
     * Returns the device's major API version. A missing device, version info or field is reported
     * through zerror and yields null, which both result handlers treat as unknown.
     */
    private fun getMajorApiVersion(): Int? {
        return spireDevicesRepository.lastConnectedPairedSpireDevice
                ?.versionInfo
                ?.apiMajorVersion
                ?: run {
                    val errorMessage = "SpireDeviceVersionInfo was null when apply update failed"
                    zerror(errorMessage)
                    null
                }
    }

    /**
     * Deletes every entry in the app's files directory whose extension ends with any entry of
     * keywords. It runs before each fresh download and whenever firmware resources are released.
     */
    fun deleteStaleFiles() {
        val directory = context.filesDir
        directory.listFiles()
                .forEach { file ->
                    if (file.extension.endsWithAny(keywords)) {
                        file.delete()
                    }
                }
    }

    /**
     * Only Bound registers this manager for remote events. Unbound just logs and does not remove
     * the observer.
     */
    private fun handleServiceBindingState(bindingState: SpireRemoteServiceManager.SpireRemoteServiceBindingState) {
        Timber.d("Handling spire remote service binding state - $bindingState")

        when (bindingState) {
            is SpireRemoteServiceManager.SpireRemoteServiceBindingState.Bound -> spireSubscriptionHandler.addObserver(this)
            SpireRemoteServiceManager.SpireRemoteServiceBindingState.Unbound -> Timber.d("SpireRemoteService has been disconnected")
        }
    }

    /**
     * Maps the metadata's file name to a File in the app's private files directory. It returns
     * null when the metadata yields no file name, and callers treat that as a failure.
     */
    private fun getFirmwareFile(firmwareMetadata: FirmwareMetadata): File? {
        return firmwareMetadata.fileName()
                ?.let { context.getFileStreamPath(it) }
    }

    /**
     * Stores metadata for one update type. When testing-area parameters exist, they replace the
     * default source with a built URL; otherwise the default endpoint path is used.
     */
    private suspend fun fetchMetadataFor(updateType: UpdateType) {
        // If no endpoint path can be derived, the error is reported and this update type is
        // skipped; the loop in downloadAndAnalyzeFirmwareMetadata still moves on to the next type.
        val endpointVersion = FirmwareManagerUtils.getApiVersionPath("24.8")
                ?: run {
                    val errorMessage = "Failed to get firmware endpoint version string"
                    zerror(errorMessage)
                    return
                }

        val secretFirmwareParameters = firmwareSettingsRepository.getFirmware()
        if (secretFirmwareParameters != null) {
            val secretUrl = FirmwareDialogs.buildSecretFirmwareUrl(
                    endpointVersion,
                    updateType,
                    secretFirmwareParameters)
            // A URL that cannot be built stops the fetch for this type instead of falling back to
            // the default source.
            if (secretUrl == null) {
                val errorMessage = "Failed to create firmware metadata URL. Not fetching metadata."
                zerror(errorMessage)
                return
            }

            Timber.w("Retrieving metadata from the $secretFirmwareParameters secret firmware testing area, not the default bucket!")

            FirmwareManagerUtils.getAndStoreFirmwareMetadatasFromSecretFirmwareUrl(
                    firmwareRepository,
                    firmwareService,
                    secretUrl,
                    updateType)
        } else {
            FirmwareManagerUtils.getAndStoreFirmwareMetadatas(
                    firmwareRepository,
                    firmwareService,
                    endpointVersion,
                    updateType)
        }
    }

    /**
     * Sets Downloaded when the local file's SHA-1 matches the metadata and NeedToDownload
     * otherwise. A missing file name only reports an error and leaves the state unchanged.
     */
    fun determineDownloadState(firmwareMetadata: FirmwareMetadata) {
        Timber.d("determining if we need to download or not")
        val firmwareFile = getFirmwareFile(firmwareMetadata)
        if (firmwareFile == null) {
            val errorMessage = "unable to determine download state, firmware metadata url was null"
            zerror(errorMessage)
            return
        }
        val alreadyDownloadFirmware = firmwareFile.sha1Matches(firmwareMetadata.sha1)
        if (alreadyDownloadFirmware) {
            Timber.d("already downloaded")
            stateLiveData.value = FirmwareState.Downloaded(firmwareMetadata)
        } else {
            Timber.d("need to download")
            stateLiveData.value = FirmwareState.NeedToDownload(firmwareMetadata)
        }
    }

    /**
     * Cancels the download job and then drops both download observers; shutdown sets no state
     * itself.
     */
    fun shutdown() {
        firmwareDownloadJob.cancel()
        disposeSubscription()
    }

    /**
     * Clears the metadata cache and the stale files, the same cleanup that follows a successful
     * update.
     */
    fun reset() {
        releaseFirmwareResources()
    }

    /**
     * Any failed precondition sets DownloadFailed. An existing file with a matching SHA-1 is
     * reused without network access; otherwise stale files are removed and the job is started with
     * observers already attached.
     */
    fun downloadFirmware(firmwareMetadata: FirmwareMetadata) {
        val firmwareUrl = firmwareMetadata.url
        if (firmwareUrl == null) {
            val errorMessage = "firmware metadata url was null - invalid"
            zerror(errorMessage)
            stateLiveData.value = FirmwareState.DownloadFailed(firmwareMetadata)
            return
        }
        val firmwareFile = getFirmwareFile(firmwareMetadata)
        if (firmwareFile == null) {
            val errorMessage = "downloading firmware failed - unable to get firmware file"
            zerror(errorMessage)
            stateLiveData.value = FirmwareState.DownloadFailed(firmwareMetadata)
            return
        }
        // exists() is checked first, so a missing file counts as not downloaded without computing
        // a hash.
        val alreadyDownloaded = firmwareFile.exists() && firmwareFile.sha1Matches(
                firmwareMetadata.sha1)
        if (alreadyDownloaded) {
            Timber.d("sha1 from already downloaded file matches metadata")
            stateLiveData.value = FirmwareState.Downloaded(firmwareMetadata)
        } else {
            deleteStaleFiles()
            Timber.d("downloading firmware - ${firmwareUrl.toExternalForm()}")
            val firmwareDownloadUrl = firmwareUrl.toExternalForm()
            if (firmwareDownloadUrl == null) {
                val errorMessage = "Firmware download URL was unexpectedly null"
                zerror(errorMessage)
                stateLiveData.value = FirmwareState.DownloadFailed(firmwareMetadata)
                return
            }
            // The result observers are attached before the job starts, so they are in place when
            // the job begins. Calling this again disposes any earlier subscription before
            // replacing the field.
            installFirmwareMetadataDownloads(firmwareMetadata)

            // The job receives the target file, the metadata and the URL in string form; its
            // outcome reaches the state only through the observers installed just before.
            firmwareDownloadJob.start(
                firmwareFile,
                firmwareMetadata,
                firmwareDownloadUrl)
        }
    }

    /**
     * Wires two streams into the state. Job results, moved to the main thread, become
     * DownloadCanceled, DownloadFailed or Downloaded for the given metadata, and downloadStateFlow
     * values of type Downloading become Downloading(progress).
     */
    private fun installFirmwareMetadataDownloads(firmwareMetadata: FirmwareMetadata) {
        // Any earlier pair of observers is disposed first, so results from a previous download
        // cannot overwrite the state of this one.
        disposeSubscription()
        subscription = CompositeDisposable(
                firmwareDownloadJob.results
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { result ->
                            when (result) {
                                FirmwareDownloadJob.DownloadResult.Canceled -> stateLiveData.setValue(FirmwareState.DownloadCanceled)
                                FirmwareDownloadJob.DownloadResult.Failed -> stateLiveData.setValue(FirmwareState.DownloadFailed(firmwareMetadata))
                                is FirmwareDownloadJob.DownloadResult.Succeeded -> stateLiveData.setValue(FirmwareState.Downloaded(firmwareMetadata))
                            }.exhaustive
                            // The first result disposes both observers, so later progress values
                            // cannot replace the terminal download state.
                            disposeSubscription()
                        },
                firmwareDownloadJob.downloadStateFlow.flowable.subscribe { state ->
                    if (state != FirmwareDownloadJob.DownloadState.Idle &&
                            state is FirmwareDownloadJob.DownloadState.Downloading) {
                        stateLiveData.setValue(FirmwareState.Downloading(state.progress))
                    }
                }
        )
    }

    /**
     * Safe to call repeatedly: a null subscription is skipped, and the field always ends up null.
     */
    private fun disposeSubscription() {
        subscription?.dispose()
        subscription = null
    }

    /**
     * Cancels locally first and then asks the device to cancel. The show-default-view command is
     * sent only if the cancel command succeeded. This method sets no state itself.
     */
    fun cancelFileTransfer() {
        Timber.d("canceling firmware transfer")
        // cancel(true) lets AsyncTask interrupt the running transfer thread. When no transfer has
        // started, the field is null and the call is skipped.
        transferTask?.cancel(true)

        val command = FirmwareCancelFileTransferCommand()
        val serializedCommand = serializeCommand(
                command, FirmwareCancelFileTransferCommand::class)

        commandClient.sendRequest(
                SerializedCommand(
                        command.commandName,
                        serializedCommand,
                        ResponseParserA(command))) { _, error ->
            if (error != null) {
                Timber.e("Error canceling file transfer - $error")
                return@sendRequest
            }
            Timber.d("sent cancel firmware transfer message")

            val showDefaultViewCommand = ShowDefaultViewForCurrentAudioEngineModeCommand()
            val serializedShowDefaultViewCommand = serializeCommand(
                    showDefaultViewCommand, ShowDefaultViewForCurrentAudioEngineModeCommand::class)

            commandClient.sendRequest(
                    SerializedCommand(
                            showDefaultViewCommand.commandName,
                            serializedShowDefaultViewCommand,
                            ResponseParserB(showDefaultViewCommand))) { _, showViewError ->
                Timber.d("sent show project view to reset spire device ui")
                if (showViewError != null) {
                    Timber.e("Error showing project view after canceling file transfer - $showViewError")
                }
            }
        }
    }

    /**
     * The file is streamed only after the device accepts the start command; a rejected command
     * sets TransferFailed carrying the returned error.
     */
    fun startFileTransfer(firmwareMetadata: FirmwareMetadata) {
        Timber.d("transfer firmware")

        val command = FirmwareStartFileTransferCommand()
        val serializedCommand = serializeCommand(
                command, FirmwareStartFileTransferCommand::class)

        commandClient.sendRequest(
                SerializedCommand(
                        command.commandName,
                        serializedCommand,
                        ResponseParserC(command))) { _, error ->
            if (error != null) {
                Timber.e("Error starting firmware file transfer - $error")
                stateLiveData.value = FirmwareState.TransferFailed(FirmwareError.TransferFailed(error))
                return@sendRequest
            }
            sendFirmwareFile(firmwareMetadata)
        }
    }

    /**
     * Streams the local file to the device and maps its four callbacks to progress, success,
     * failure and cancel states. Progress is sent to the device after
     * FixedPointScaler.scaleToLowRange, while the state keeps the unscaled value.
     */
    fun sendFirmwareFile(firmwareMetadata: FirmwareMetadata) {
        Timber.d("send firmware file")
        val firmwareFile = getFirmwareFile(firmwareMetadata)
        if (firmwareFile == null) {
            val errorMessage = "Unable to send firmware because the firmware file is unknown"
            zerror(errorMessage)
            stateLiveData.value = FirmwareState.TransferFailed(FirmwareError.TransferFailed(null))
            return
        }

        val progressCommandSender = ProgressCommandSender(commandClient)

        // The returned task replaces transferTask, so a later cancelFileTransfer targets this
        // transfer.
        transferTask = fileTransferClient.startDownload(
                firmwareFile,
                { progress ->
                    val scaledProgress = FixedPointScaler.scaleToLowRange(progress)
                    progressCommandSender.sendProgress(scaledProgress)
                    stateLiveData.value = FirmwareState.Transferring(progress)
                },
                {
                    Timber.d("transfer firmware succeeded")
                    stateLiveData.value = FirmwareState.TransferSucceeded(firmwareMetadata)
                },
                { error ->
                    Timber.d("error in firmware transfer completion - $error")
                    stateLiveData.value = FirmwareState.TransferFailed(FirmwareError.TransferFailed(error))
                },
                {
                    Timber.d("transfer firmware canceled")
                    stateLiveData.value = FirmwareState.TransferCanceled
                })
    }

    /**
     * Installing is set before the command is sent so onFirmwareUpdateResults will accept the
     * device's result. A successful send changes nothing further, because the outcome arrives
     * later as a results message.
     */
    fun installFirmwareMetadata(firmwareMetadata: FirmwareMetadata) {
        Timber.d("installing firmware")
        val firmwareFile = getFirmwareFile(firmwareMetadata)
        // Without a file name there is nothing to name in the command, so only an error is
        // reported and the state is left unchanged.
        if (firmwareFile == null) {
            val errorMessage = "Can't install firmware because the firmware file is unknown"
            zerror(errorMessage)
            return
        }
        stateLiveData.value = FirmwareState.Installing

        val fileName = firmwareFile.name
        val command = FirmwareUpdateCommand(fileName)

        val serializedCommand = serializeCommand(command, FirmwareUpdateCommand::class)
        commandClient.sendRequest(
            SerializedCommand(
                    command.commandName,
                    serializedCommand,
                    ResponseParserD(command))) { _, error ->
            if (error != null) {
                Timber.d("Error sending update firmware command - $error")
                // Only a send error changes the state here, and it wraps the remote error as
                // InstallCommandFailed.
                stateLiveData.value = FirmwareState.InstallFailed(FirmwareError.InstallCommandFailed(error))
            }
        }
    }

    /**
     * Shared cleanup used by reset and the update-succeeded path: the cached metadata is cleared
     * and matching files are deleted.
     */
    private fun releaseFirmwareResources() {
        firmwareRepository.clearCache()
        deleteStaleFiles()
    }

    /**
     * Handles a failed update result. With an unknown API version, or one below 6, InstallFailed
     * is set at once. From version 6 it is set only after the acknowledgement callback. Example:
     * version 5 gives an immediate InstallFailed, and version 6 first sends the acknowledgement.
     */
    private fun handleFirmwareDownloadFailedOutput() {
        val errorMessage = "Firmware install failed. Received failed update results."
        zerror(errorMessage)

        val updateFailure = FirmwareError.UpdateResultsFailed
        val updateFailedState = FirmwareState.InstallFailed(updateFailure)

        val majorApiVersion = getMajorApiVersion()
        if (majorApiVersion == null) {
            val unexpectedNull = "Gamut's major API version was unexpectedly null on failed update"
            zerror(unexpectedNull)
            stateLiveData.value = updateFailedState
            return
        }

        when {
            majorApiVersion < 6 -> {
                // API versions below 6 skip the acknowledgement
                stateLiveData.value = updateFailedState
            }
            else -> acknowledgeUpdateResults(success = false, onComplete = {
                stateLiveData.value = updateFailedState
            })
        }
    }

    /**
     * Success mirrors the failure path: UpdateSucceeded is set and resources are released either
     * at once or after the acknowledgement callback, depending on the major API version.
     */
    private fun handleApplyUpdateSucceeded() {
        Timber.d("on apply update succeeded")

        val majorApiVersion = getMajorApiVersion()
        if (majorApiVersion == null) {
            val error = "Gamut's major API version was unexpectedly null on successful update"
            zerror(error)
            return
        }

        when {
            majorApiVersion < 6 -> {
                // API versions below 6 skip the acknowledgement
                stateLiveData.value = FirmwareState.UpdateSucceeded
                releaseFirmwareResources()
            }
            else -> acknowledgeUpdateResults(success = true, onComplete = {
                stateLiveData.value = FirmwareState.UpdateSucceeded
                releaseFirmwareResources()
            })
        }
    }

    /**
     * Every state this manager publishes. Progress is an Int while downloading and a Float while
     * transferring, which matches the types supplied by their respective producers.
     */
    sealed class FirmwareState {
        object Checking : FirmwareState()
        object UpToDate : FirmwareState()
        object ApiMismatch : FirmwareState()
        data class UpdateAvailable(
            val firmwareMetadata: FirmwareMetadata,
            val mandatory: Boolean) : FirmwareState()
        data class NeedToDownload(val firmwareMetadata: FirmwareMetadata) : FirmwareState()
        data class Downloading(val progress: Int) : FirmwareState()
        data class Downloaded(val firmwareMetadata: FirmwareMetadata) : FirmwareState()
        data class DownloadFailed(val firmwareMetadata: FirmwareMetadata) : FirmwareState()
        data class Transferring(val progress: Float) : FirmwareState()
        data class TransferSucceeded(val firmwareMetadata: FirmwareMetadata) : FirmwareState()
        data class TransferFailed(val error: FirmwareError) : FirmwareState()
        object TransferCanceled : FirmwareState()
        object Transferred : FirmwareState()
        object Idle : FirmwareState()
        object DownloadCanceled : FirmwareState()
        object Installing : FirmwareState()
        data class InstallFailed(val error: FirmwareError) : FirmwareState()
        object UpdateSucceeded : FirmwareState()

        /**
         * Only UpdateSucceeded and InstallFailed count as terminal. onFirmwareUpdateResults uses
         * this to ignore results that arrive after an install has finished.
         */
        val isTerminal: Boolean
            get() = when (this) {
                is UpdateSucceeded, is InstallFailed -> true
                else -> false
            }
    }

    /**
     * Failure reasons carried by TransferFailed and InstallFailed states.
     */
    sealed class FirmwareError {
        object UpdateResultsFailed : FirmwareError()
        /**
         * The wrapped error is private, but as a data class property it still takes part in
         * equals, hashCode and toString.
         */
        data class InstallCommandFailed(private val error: RemoteInfo?): FirmwareError()
        data class TransferFailed(private val error: RemoteInfo?): FirmwareError()
        object UnknownFirmwareError : FirmwareError()

        /**
         * True only for the two object cases. InstallCommandFailed and TransferFailed give false
         * even when they carry an error.
         */
        val isFailed: Boolean
            get() = this == UpdateResultsFailed || this == UnknownFirmwareError
    }

    /**
     * Accepts a device result only while Installing. A terminal state returns quietly, and any
     * other state, including a null one before anything is set, is reported through zerror and
     * ignored. Example: a duplicate result after UpdateSucceeded takes the first early return.
     */
    override fun onFirmwareUpdateResults(response: FirmwareUpdateResultsMessage) {
        Timber.d("got firmware update result")
        val currentState = state.value
        if (currentState != null && currentState.isTerminal) {
            Timber.d("Received update result after installation has completed. Returning early.")
            return
        }
        if (currentState != FirmwareState.Installing) {
            val errorMessage = "Received firmware update result in incorrect state $currentState"
            zerror(errorMessage)
            return
        }
        // The response's isSuccess flag alone chooses between the success and failure handlers.
        if (response.isSuccess) {
            Timber.d("firmware update result success")
            handleApplyUpdateSucceeded()
        } else {
            Timber.d("firmware update result failed")
            handleFirmwareDownloadFailedOutput()
        }
    }

    fun noOp() {}

    /**
     * Sends the acknowledgement command. The success flag is not part of the command and is used
     * only in handleAckError's log. onComplete runs on every response, so the caller's final state
     * is set whether or not the acknowledgement worked.
     */
    private fun acknowledgeUpdateResults(success: Boolean, onComplete: (() -> Unit)?) {
        Timber.d("acknowledging update results.  success = $success")
        val acknowledgeUpdateResultsCommand = FirmwareAcknowledgeUpdateResultsCommand()
        val serializedCommand = serializeCommand(
                acknowledgeUpdateResultsCommand, FirmwareAcknowledgeUpdateResultsCommand::class)

        commandClient.sendRequest(
                SerializedCommand(
                    acknowledgeUpdateResultsCommand.commandName,
                    serializedCommand,
                    ResponseDeserializer(acknowledgeUpdateResultsCommand))) { requestSucceeded, error ->
            Timber.d("ack error block - $error")

            // The error handler runs only when the request did not succeed and an error object was
            // returned.
            if (!requestSucceeded && error != null) {
                handleAckError(error, success)
            }

            if (onComplete != null) {
                onComplete()
            }
        }
    }

    /**
     * Only logs and never changes the state. A SpireRemoteTaskError with code 3 returns after a
     * debug line, and every other error is written as a warning naming the install outcome.
     */
    private fun handleAckError(error: RemoteInfo?, success: Boolean) {
        Timber.d("handling ack error - $error . success = $success")

        if (error is SpireRemoteTaskError && error.errorCode == 3) {
            Timber.d("timed out")
            return
        }
        val errorMessage = "Firmware install ${if (success) "succeeded" else "failed"} and acknowledgment message failed: $error"
        Timber.w(errorMessage)
    }

    // Only commands with JSON-annotated members get a serialized payload
    private fun serializeCommand(
            command: RemoteCommand<EmptyRemoteResponse>,
            targetClass: KClass<*>): String? {
        // Looks for a Moshi annotation on member properties, static properties or any constructor
        // parameter; a single match is enough to serialize the command.
        val hasJsonAnnotations =
                targetClass.memberProperties.any { hasMoshiAnnotation(it.annotations) } ||
                targetClass.staticProperties.any { hasMoshiAnnotation(it.annotations) } ||
                targetClass.constructors.any { constructor ->
                    constructor.parameters.any { hasMoshiAnnotation(it.annotations) }
                }
        if (!hasJsonAnnotations) {
            return null
        }

        // The adapter is built for the runtime class passed in, not for the declared command type.
        // With serializeNulls, Moshi writes null properties as explicit JSON nulls instead of
        // leaving them out.
        val jsonAdapter = MoshiProvider.moshi.adapter<Any>(targetClass.java)
        val commandJsonAdapter = if (command.serializeNulls) {
            jsonAdapter.serializeNulls()
        } else {
            jsonAdapter
        }
        val serializedCommand = commandJsonAdapter.toJsonSafely(command)
        Timber.d("Serialized ${targetClass.simpleName}: $serializedCommand")

        return serializedCommand
    }
}
