package com.brirevik.spire.q.share.zip

import com.brirevik.spire.common.utils.FileSystemUtils
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.ffmpeg.FfmpegCommandExecutor.MediaInformation
import com.brirevik.spire.imports.ShareStepData
import com.brirevik.spire.q.storage.SharedFileHolder
import com.brirevik.spire.share.convert.ConversionCallback
import com.brirevik.spire.share.convert.ConversionResult
import com.brirevik.spire.share.convert.VideoRenderer
import com.brirevik.spire.sharing.state.ShareError
import timber.log.Timber
import java.io.File

/**
 * A handler to convert an audio file to video and add it's static image.
 */
class AudioShareHandler(private val stepListener: StepListener,
                        private val fileSystemUtils: FileSystemUtils,
                        private val videoRenderer: VideoRenderer) : StepHandler {

    /**
     * Cancels the conversion
     */
    override fun cancel() {
        // This only delegates to the renderer. Any onCanceled reaches the listener through
        // CompressionCallback.
        videoRenderer.cancel()
    }

    /**
     * Converts an audio file to video.
     * @param audioPath, the file to convert to video.
     */
    fun shareAudio(audioPath: String) {
        // The image comes from a one-shot holder. It must be set before this call and is cleared
        // afterwards.
        val imageFile = SharedFileHolder.file
        if (imageFile == null) {
            zerror("No social media file found in sharing repository")
            stepListener.onFailure(ShareError.VideoCreationFailed)
            return
        }
        // The output uses the audio's base name in the cache directory, e.g. "take1.wav" becomes
        // "take1.mp4".
        val destinationFile = mp4FileFor(audioPath)
        videoRenderer.convertToVideo(File(audioPath), imageFile, destinationFile, CompressionCallback(imageFile, destinationFile))

        // The callback keeps its own reference to imageFile, so it can still delete the image
        // after the holder is cleared.
        SharedFileHolder.file = null
    }

    private fun mp4FileFor(audioPath: String) =
        File(fileSystemUtils.getCacheDirectory(), "${File(audioPath).nameWithoutExtension}.mp4")


    /**
     * Declared inner so it can reach the handler's stepListener.
     */
    inner class CompressionCallback(private val imageFile: File,
                                    private val destinationFile: File) : ConversionCallback {

        override fun onResult(failure: ConversionResult) {
            Timber.w("Audio compression failed with $failure")
            // We only need to handle the failures here.
            stepListener.onFailure(when(failure) {
                ConversionResult.NotEnoughSpace -> ShareError.NotEnoughDeviceSpace
                else -> ShareError.VideoCreationFailed
            })
        }

        override fun onProgress(progress: Float) {
            // Renderer progress is forwarded unchanged, without scaling.
            stepListener.onProgress(progress)
        }

        override fun onSuccess(mediaInformation: MediaInformation) {
            // Since we now have an encoded mp4, the image is no longer necessary.
            imageFile.delete()
            // Passes an absolute path, whereas the other handlers pass File.path.
            stepListener.onSuccess(ShareStepData(localFilePaths = listOf(destinationFile.absolutePath)))
        }

        override fun onCanceled() = stepListener.onCanceled()

    }

}
