/*
 * Fetches audio files from a connected device and sends a project's clip files to it through the
 * audio file loader, reporting progress on channels. A single download checks the connection first
 * and finishes and closes its progress channel on every exit. A multi-file download runs single
 * downloads in order, each feeding its own sink, and a collector merges the sinks into the
 * caller's channel. An upload routes each file's progress through an actor that scales it by the
 * index of the current file.
 */
package com.brirevik.spire.project.repository

import com.brirevik.spire.common.extensions.finishAndClose
import com.brirevik.spire.common.extensions.offerIfOpen
import com.brirevik.spire.common.utils.ProgressCollector
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.project.data.metadata.ProjectMetadata
import com.brirevik.spire.project.data.metadata.getClipFileNames
import com.brirevik.spire.remote.AudioFileLoader
import com.brirevik.spire.remote.ConnectionStatus
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import timber.log.Timber
import java.io.File

/**
 * Provides a repository of audio binaries for a remote project.
 */
class RemoteProjectAudioRepository(
    private val fileTransferClient: AudioFileLoader,
    private val spireRemoteConnectionModel: ConnectionStatus
) {

    /**
     * Success depends only on the loader returning a file; when it returns none, the loader's
     * error is passed on in the result.
     */
    suspend fun getAudioFile(fileName: String, file: File, progress: SendChannel<Float>): RemoteProjectAudioResult {
        Timber.d("Attempting to download file $fileName")
        if (!spireRemoteConnectionModel.isConnected()) {
            Timber.e("Cannot download $fileName, because we are not connected to Spire device.")
            progress.finishAndClose()
            return RemoteProjectAudioResult(success = false)
        }

        val result = fileTransferClient.getAudioFile(fileName, file, progress)

        result.file?.let {
            progress.finishAndClose()
            return RemoteProjectAudioResult(success = true)
        } ?: run {
            Timber.w("Failed to get audio file from Spire device")
            progress.finishAndClose()
            return RemoteProjectAudioResult(success = false, remoteTaskError = result.error)
        }
    }

    suspend fun getAudioFiles(fileNames: List<String>, file: File, progress: SendChannel<Float>): RemoteProjectAudioResult =
        coroutineScope {
            // There is one unbuffered sink per name, indexed to match fileNames. An empty list
            // gives no sinks and skips the loop, so the result is success.
            val progressSinks = fileNames.map { Channel<Float>() }

            launch {
                ProgressCollector.collectProgress(progressSinks, progress)
            }

            var succesfulTransfer = RemoteProjectAudioResult(success = true)

            // Downloads run one after another into the same file argument. The first failure ends
            // the loop, so later names are never requested.
            for ((i, fileName) in fileNames.withIndex()) {
                succesfulTransfer = getAudioFile(fileName, file, progressSinks[i])
                if (!succesfulTransfer.success) {
                    Timber.d("Failed to download file $fileName")
                    Timber.e("Cannot sync project, because we are missing" +
                            "some audio data and cannot retrieve it.")
                    // coroutineScope waits for the launched collector before it returns, so the
                    // sinks of files not yet requested are closed here as well.
                    progressSinks.forEach { it.finishAndClose() }
                    return@coroutineScope succesfulTransfer
                }
            }

            return@coroutineScope RemoteProjectAudioResult(success = true)
        }

    suspend fun putProjectAudio(
        metadata: ProjectMetadata,
        file: File,
        progress: SendChannel<Float>?
    ): RemoteProjectAudioResult =
        coroutineScope {
            val fileNames = getClipFileNames(metadata)
            // This is a mutable index shared with the actor below, which reads it as each progress
            // value arrives. The loop sets it before each file is handed to the loader.
            val i = object {
                var x = 0
            }
            val progressSink = actor<Float> {
                for (fileProgress in channel) {
                    // With three clip files, values that arrive while the second file is handled
                    // are computed with index 1 and count 3. When progress is null, the values are
                    // still received but dropped.
                    progress?.offerIfOpen(
                        ProgressCollector.computeProgress(fileProgress, i.x, fileNames.size)
                    )
                }
            }
            for ((j, fileName) in fileNames.withIndex()) {
                i.x = j
                val audioFile = File(file, fileName)
                if (!audioFile.exists()) {
                    zerror("Audio file $audioFile does not exist in $file")
                    // Every exit closes the actor's channel, which ends its loop. The actor is a
                    // child of this scope, so it must finish before the function can return.
                    progressSink.close()
                    return@coroutineScope RemoteProjectAudioResult(success = false)
                } else {
                    // A non-null error from checkFile counts as failure and stops the upload at
                    // this file.
                    val error = fileTransferClient.checkFile(audioFile, progressSink)
                    error?.let {
                        Timber.w("Failed to send audio file ${audioFile.name}")
                        progressSink.close()
                        return@coroutineScope RemoteProjectAudioResult(success = false, remoteTaskError = error)
                    }
                }
            }

            progressSink.close()
            return@coroutineScope RemoteProjectAudioResult(success = true)
        }
}
