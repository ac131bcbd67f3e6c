/*
 * Turns remote file transfers into suspending calls that each return one FileTransferResult. Each
 * transfer runs inside coroutineScope. Progress values go through an actor that calls onProgress
 * on Dispatchers.IO. Loader output or a thrown exception is mapped to Succeeded, Canceled or
 * Failed. The diagnostics path first switches the remote to the standby view and restores the
 * default view afterwards, and it sends both commands through the private sendCommand extension,
 * which adds a Moshi payload only when the command class declares annotated members.
 */
package com.brirevik.spire.common.utils

import com.brirevik.spire.common.extensions.toJsonSafely
import com.brirevik.spire.export.internal.ResponseParser
import com.brirevik.spire.json.MoshiProvider
import com.brirevik.spire.remote.AudioFileLoader
import com.brirevik.spire.remote.ErrorCompletion
import com.brirevik.spire.remote.RemoteRequests
import com.brirevik.spire.remote.SendFileResumer
import com.brirevik.spire.remote.SpireRemoteTaskError
import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.hasMoshiAnnotation
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.SerializedCommand
import com.brirevik.spire.remote.data.ui.ShowDefaultViewForCurrentAudioEngineModeCommand
import com.brirevik.spire.remote.data.ui.ShowStandByViewCommand
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.coroutines.suspendCoroutine
import kotlin.reflect.full.memberFunctions
import kotlin.reflect.full.memberProperties

object FileTransferUtils {

    sealed class FileTransferResult {
        data class Succeeded(val file: File): FileTransferResult()
        object Canceled: FileTransferResult()
        data class Failed(val error: TransferError): FileTransferResult()
    }

    sealed class TransferError(val message: String) {
        /**
         * When remoteError is null, message falls back to the fixed text, so every Failed result
         * still carries a readable message.
         */
        data class RemoteFailure(val remoteError: SpireRemoteTaskError?): TransferError(remoteError?.label ?: "Unknown remote error")
        data class UnknownFailure(val exception: Throwable? = null): TransferError(exception?.message ?: "Unknown file transfer error")
    }

    suspend fun getDiagnosticsFile(remoteRequests: RemoteRequests,
                                   audioFileLoader: AudioFileLoader,
                                   id: String, file: File, onProgress: (Float) -> Unit): FileTransferResult = coroutineScope {
        //switch to standby first
        val sbc = ShowStandByViewCommand()
        val sendStandBy = remoteRequests.sendCommand(sbc)
        // If the standby command fails, this returns before the progress channel is created and
        // before the finally block, so the view-restoring command is not sent.
        if (!sendStandBy.success) {
            Timber.w("Failed to send standby view command before getting diagnostics")
            return@coroutineScope FileTransferResult.Failed(TransferError.UnknownFailure())
        }

        val progressChannel = progressChannel(this, onProgress)
        try {
            val result = audioFileLoader.streamAudioFile(id, file, progressChannel)
            // Success depends only on whether the loader returned a file. Otherwise the lambda
            // after ?: is invoked at once by the trailing (), and it wraps result.error, which may
            // be null.
            result.file?.let {
                FileTransferResult.Succeeded(it)
            } ?: {
                Timber.w("File transfer failed - ${result.error}")
                FileTransferResult.Failed(TransferError.RemoteFailure(result.error))
            }()
        } catch (e: Exception) {
            toTransferResult(e)
        } finally {
            // Closing the channel ends the actor's for loop. Without this, coroutineScope would
            // keep waiting for that child and never return.
            progressChannel.close()
            // NonCancellable lets the restore command be sent even while this scope is being
            // cancelled. Its ErrorCompletion is ignored.
            withContext(NonCancellable) {
                //return to original view finally
                val command = ShowDefaultViewForCurrentAudioEngineModeCommand()
                remoteRequests.sendCommand(command)
            }
        }
    }

    suspend fun getFile(audioFileLoader: AudioFileLoader,
                        id: String, file: File, onProgress: (Float) -> Unit): FileTransferResult = coroutineScope {
        val progressChannel = progressChannel(this, onProgress)
        try {
            val result = audioFileLoader.downloadAudioFile(id, file, progressChannel)
            result.file?.let {
                FileTransferResult.Succeeded(it)
            } ?: {
                Timber.w("File transfer failed - ${result.error}")
                FileTransferResult.Failed(TransferError.RemoteFailure(result.error))
            }()
        } catch (c: Throwable) {
            toTransferResult(c)
        } finally {
            progressChannel.close()
        }
    }

    private fun toTransferResult(e: Throwable): FileTransferResult {
        // On the JVM, kotlinx's CancellationException is an alias of this class, so coroutine
        // cancellation maps to Canceled.
        return if (e is CancellationException) {
            Timber.i(e, "File transfer canceled")
            FileTransferResult.Canceled
        } else {
            Timber.e(e, "File transfer failed!")
            FileTransferResult.Failed(TransferError.UnknownFailure(e))
        }
    }

    /**
     * The actor uses the default rendezvous capacity, so each send suspends until the actor
     * receives the value. onProgress then runs on an IO thread in the order the values were sent.
     */
    private fun progressChannel(scope: CoroutineScope, onProgress: (Float) -> Unit) = scope.actor<Float>(Dispatchers.IO) {
        for (progress in channel) {
            onProgress(progress)
        }
    }

    // Sends the command and suspends until it completes; commands without JSON-annotated members carry no payload.
    private suspend inline fun <reified T : RemoteCommand<*>> RemoteRequests.sendCommand(command: T): ErrorCompletion =
            suspendCoroutine { continuation ->
                val resumer = SendFileResumer(continuation)
                val commandName = command.commandName
                val commandClass = T::class
                // A command counts as payload-free only when none of its properties, functions or
                // constructor parameters carries an annotation that hasMoshiAnnotation accepts.
                val hasNoJsonMembers = commandClass.memberProperties.none { hasMoshiAnnotation(it.annotations) } &&
                        commandClass.memberFunctions.none { hasMoshiAnnotation(it.annotations) } &&
                        commandClass.constructors.none { constructor ->
                            constructor.parameters.any { hasMoshiAnnotation(it.annotations) }
                        }
                val payload = if (hasNoJsonMembers) {
                    null
                } else {
                    // The adapter is built from the reified static type T rather than the
                    // command's runtime class.
                    var adapter = MoshiProvider.moshi.adapter(commandClass.java)
                    if (command.serializeNulls) {
                        adapter = adapter.serializeNulls()
                    }
                    val json = adapter.toJsonSafely(command)
                    Timber.d("Serialized ${commandClass.simpleName}: $json")
                    json
                }
                // The parsed response is cast with as?, so a parsed response of any other type is
                // passed on as null.
                sendRequest(SerializedCommand(commandName, payload) { response -> ResponseParser(command)(response) as? EmptyRemoteResponse }, resumer)
            }

}
