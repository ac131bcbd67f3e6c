/*
 * Runs diagnostics collection on the remote device and downloads the result, exposing progress as
 * an observable state. startTransfer sets StartingState and sends a standby-view command and then
 * a create-diagnostics command. Their callbacks act only on failure. Success continues when
 * onDiagnosticsReady is called with a file name, which launches a background download. That
 * download's result is handled on the main dispatcher and ends either in FailedState with a
 * default-view request, or in SucceededState and then IdleState with a transfer-completed request.
 */
package com.brirevik.spire.di.logging

import com.brirevik.spire.common.utils.FileSystemUtils
import com.brirevik.spire.common.utils.FileTransferUtils
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.h.rx.BehaviorValue
import com.brirevik.spire.h.rx.ObservableValue
import com.brirevik.spire.h.rx.toProperty
import com.brirevik.spire.remote.AudioFileLoader
import com.brirevik.spire.remote.RemoteEventListener
import com.brirevik.spire.remote.RemoteRequests
import com.brirevik.spire.remote.SpireSubscriptionHandler
import com.brirevik.spire.remote.data.diagnostics.CreateDiagnosticsFileCommand
import com.brirevik.spire.remote.data.diagnostics.DiagnosticsReadyForTransferMessage
import com.brirevik.spire.remote.data.diagnostics.DiagnosticsTransferCompletedCommand
import com.brirevik.spire.remote.data.toSerializedCommand
import com.brirevik.spire.remote.data.ui.ShowDefaultViewForCurrentAudioEngineModeCommand
import com.brirevik.spire.remote.data.ui.ShowStandByViewCommand
import timber.log.Timber
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RemoteDiagnosticsTransferHandler(
    private val commandClient: RemoteRequests,
    private val fileSystemUtils: FileSystemUtils,
    private val fileTransferClient: AudioFileLoader,
    spireSubscriptionHandler: SpireSubscriptionHandler
) : RemoteEventListener {
    sealed class TransferState {
        object IdleState : TransferState()
        object StartingState: TransferState()
        object FailedState: TransferState()
        class SucceededState(val file: File): TransferState() {
            /**
             * Equality and hash use only the file, so two successes for the same destination file
             * compare equal.
             */
            override fun equals(other: Any?): Boolean {
                return this === other ||
                        (other is SucceededState && file == other.file)
            }

            override fun hashCode(): Int {
                return file.hashCode()
            }

            override fun toString(): String {
                return "Succeeded(file=$file)"
            }
        }
    }

    /**
     * Kept only for the isActive check in transferDiagnosticsFile; it is replaced, never cleared,
     * when a download ends.
     */
    private var transferJob: Job? = null
    private val stateHolder = BehaviorValue<TransferState>(TransferState.IdleState)
    private val stateFlow: ObservableValue<TransferState> = stateHolder.toProperty()

    init {
        // The success path depends on onDiagnosticsReady, so this object registers itself as an
        // observer at construction.
        spireSubscriptionHandler.addObserver(this)
    }

    fun getState() = stateFlow

    /**
     * Canceled and Failed results take the same failure path; only Succeeded carries a file
     * forward.
     */
    private fun handleTransferResult(transferResult: FileTransferUtils.FileTransferResult) {
        when (transferResult) {
            FileTransferUtils.FileTransferResult.Canceled -> {
                Timber.w("File transfer for diagnostics was canceled. Treating as error.")
                reportFailure()
            }
            is FileTransferUtils.FileTransferResult.Succeeded -> onTransferSucceeded(transferResult.file)
            is FileTransferUtils.FileTransferResult.Failed -> {
                Timber.w("Error with file transfer for diagnostics - ${transferResult.error.message}")
                reportFailure()
            }
        }
    }

    private fun onTransferSucceeded(destinationFile: File) {
        // This state is replaced by IdleState inside sendTransferComplete during the same call, so
        // after a success the resting state is IdleState.
        stateHolder.value = TransferState.SucceededState(destinationFile)
        sendTransferComplete()
    }

    private fun reportFailure() {
        stateHolder.value = TransferState.FailedState
        // No callback is passed, so nothing here reacts to the outcome of this request.
        commandClient.sendRequest(ShowDefaultViewForCurrentAudioEngineModeCommand().toSerializedCommand(), null)
    }

    private fun sendTransferComplete() {
        stateHolder.value = TransferState.IdleState
        // The state is already IdleState before the reply arrives; TransferCompleteCallback only
        // logs an error.
        commandClient.sendRequest(DiagnosticsTransferCompletedCommand().toSerializedCommand(), TransferCompleteCallback)
    }

    fun startTransfer() {
        // Only StartingState blocks a new start; after Idle, Failed or a success, another attempt
        // is allowed.
        if (stateHolder.value is TransferState.StartingState) {
            zerror("Can't start transfer if it has already been started")
            return
        }

        stateHolder.value = TransferState.StartingState

        val standByCommand = ShowStandByViewCommand()
        // Both commands are sent back to back without waiting for the first reply. Each callback
        // handles only an error or a false result, so if both succeed the state stays
        // StartingState until onDiagnosticsReady.
        commandClient.sendRequest(standByCommand.toSerializedCommand()) { result, error ->
            when {
                error != null -> {
                    Timber.w("Command '${standByCommand.commandName}' failed: $error")
                    zerror("Failed to send standby view command before creating diagnostics")
                    reportFailure()
                }
                !result -> {
                    zerror("Failed to send standby view command before creating diagnostics")
                    reportFailure()
                }
            }
        }

        val createDiagnosticsCommand = CreateDiagnosticsFileCommand()
        commandClient.sendRequest(createDiagnosticsCommand.toSerializedCommand()) { result, error ->
            when {
                error != null -> {
                    Timber.w("Command '${createDiagnosticsCommand.commandName}' failed: $error")
                    zerror("Failure creating diagnostics file on gamut")
                    reportFailure()
                }
                !result -> {
                    zerror("Failure creating diagnostics file on gamut")
                    reportFailure()
                }
            }
        }
    }

    private fun transferDiagnosticsFile(fileName: String) {
        // Prevents overlapping downloads, such as a second ready message arriving while an earlier
        // job is still running.
        if (transferJob?.isActive == true) {
            zerror("Already transferring diagnostics, can't start another transfer")
            return
        }

        val destinationDirectory = fileSystemUtils.getDiagnosticsDestination()
        // GlobalScope ties the download to no owner here, so transferJob is only tracked, not
        // cancelled.
        transferJob = GlobalScope.launch {
            val result = FileTransferUtils.getDiagnosticsFile(
                commandClient,
                fileTransferClient,
                fileName,
                destinationDirectory,
                ProgressLogger
            )
            // State writes and follow-up requests from the download happen on the main dispatcher.
            withContext(Dispatchers.Main) {
                handleTransferResult(result)
            }
        }
    }

    override fun onDiagnosticsReady(response: DiagnosticsReadyForTransferMessage) {
        // For example, isSuccessful false fails even when a name is present, and isSuccessful true
        // with a null name also fails; only a non-null name starts the download.
        if (!response.isSuccessful) {
            zerror("Error gathering diagnostics on Gamut")
            reportFailure()
            return
        }

        val fileName = response.fileName
        if (fileName != null) {
            transferDiagnosticsFile(fileName)
        }
        else {
            zerror("No filename in diagnostics ready for transfer")
            reportFailure()
        }
    }

}
