/*
 * Compresses a local audio file into an .m4a in the device cache and reports the outcome through
 * the step listener. shareFile derives the cache destination, wraps it in a CompressionCallback
 * and calls convertAndSend. convertAndSend checks free space, sends a ShowStandByViewCommand
 * request through the command client, then starts the converter with fixed settings. The
 * converter's progress, failure, success and cancel callbacks are forwarded to the listener, and
 * on success the .m4a path becomes the single local file path.
 */
package com.brirevik.spire.q.share.zip

import com.brirevik.spire.common.utils.FileSystemUtils
import com.brirevik.spire.remote.RemoteRequests
import com.brirevik.spire.remote.data.toSerializedCommand
import com.brirevik.spire.remote.data.ui.ShowStandByViewCommand
import com.brirevik.spire.imports.ShareStepData
import com.brirevik.spire.share.convert.AudioConverter
import com.brirevik.spire.share.convert.ConversionCallback
import com.brirevik.spire.share.convert.ConversionResult
import com.brirevik.spire.ffmpeg.FfmpegCommandExecutor
import com.brirevik.spire.sharing.state.ShareError
import timber.log.Timber
import java.io.File

class ShareStepHandler(
    private val stepListener: StepListener,
    private val fileSystemUtils: FileSystemUtils,
    private val commandClient: RemoteRequests,
    private val audioConverter: AudioConverter
) : StepHandler {

    fun shareFile(shareStepInputPath: String) {
        val shareStepM4aFile = getM4aFile(shareStepInputPath)
        val callback = CompressionCallback(shareStepM4aFile)
        convertAndSend(shareStepInputPath, callback)
    }

    /**
     * Cancels only the converter; the listener hears onCanceled through CompressionCallback if the
     * converter reports it.
     */
    override fun cancel() {
        audioConverter.cancel()
    }

    fun convertAndSend(shareStepInputPath: String, callback: ConversionCallback) {
        val inputFile = File(shareStepInputPath)

        // Uses the same derivation as getM4aFile, so song.wav becomes song.m4a in the cache
        // directory and the conversion target matches the callback's destinationFile.
        val m4aFileName = inputFile.nameWithoutExtension + ".m4a"
        val cacheDirectory = fileSystemUtils.cacheDirectory()
        val outputFile = File(cacheDirectory, m4aFileName)

        // Runs before the standby request, so a space failure reports NotEnoughDeviceSpace without
        // sending anything to the remote side.
        if (!FileSystemUtils.hasSpaceFor(inputFile, cacheDirectory)) {
            stepListener.onFailure(ShareError.NotEnoughDeviceSpace)
            return
        }
        commandClient.sendRequest(ShowStandByViewCommand().toSerializedCommand(), null)
        audioConverter.convert(inputFile, outputFile, 48000f, callback, 192)
    }

    private fun getM4aFile(shareStepInputPath: String): File {
        val inputFile = File(shareStepInputPath)
        val m4aFileName = inputFile.nameWithoutExtension + ".m4a"
        val cacheDirectory = fileSystemUtils.cacheDirectory()
        return File(cacheDirectory, m4aFileName)
    }

    inner class CompressionCallback(private val destinationFile: File) : ConversionCallback {
        override fun onProgress(progress: Float) {
            stepListener.onProgress(progress)
        }

        /**
         * Every non-success result arrives here; only NotEnoughSpace is handled separately, and
         * any other result becomes CompressionFailed.
         */
        override fun onResult(failure: ConversionResult) {
            Timber.w("Audio compression failed with $failure")
            stepListener.onFailure(
                if (failure == ConversionResult.NotEnoughSpace) {
                    ShareError.NotEnoughDeviceSpace
                } else {
                    ShareError.CompressionFailed
                }
            )
        }

        override fun onSuccess(mediaInformation: FfmpegCommandExecutor.MediaInformation) {
            stepListener.onSuccess(ShareStepData(localFilePaths = listOf(destinationFile.absolutePath)))
        }

        override fun onCanceled() {
            stepListener.onCanceled()
        }
    }

}
