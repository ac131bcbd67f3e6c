package com.brirevik.spire.ffmpeg

import android.media.MediaMetadataRetriever
import androidx.core.math.MathUtils
import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFmpeg
import com.arthenica.mobileffmpeg.Statistics
import com.arthenica.mobileffmpeg.StatisticsCallback
import com.brirevik.spire.common.utils.FileSystemUtils
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.share.convert.ConversionCallback
import com.brirevik.spire.share.convert.ConversionResult
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Executes an [FfmpegCommand] in a coroutine, delivering progress updates and handling
 * expected problems such as insufficient disk space.
 */
object FfmpegCommandExecutor {

    /**
     * The result of executing an ffmpeg command.
     */
    sealed class ExecutionResult {
        data class Failure(val message: String) : ExecutionResult()

        // Success output from Ffmpeg including media information
        data class Success(val mediaInformation: MediaInformation) : ExecutionResult()

        // Execution was canceled
        object Canceled : ExecutionResult()

        // Not enough disk space for the output file
        object OutOfSpace : ExecutionResult()
    }

    /**
     * Media information from running an Ffmpeg command
     */
    data class MediaInformation(
        val duration: Float,
        val fileExtension: String
    )

    /**
     * Runs the command and reports progress and the outcome to [callback].
     */
    suspend fun executeFfmpegCommand(command: FfmpegCommand, callback: ConversionCallback) {
        /**
         * Returning from this scope ends the call early, so the callback gets exactly one outcome
         * per run.
         */
        coroutineScope {
            val result = try {
                // Cancellation while the command runs is reported through onCanceled and not
                // rethrown to the caller.
                runWithProgress(command) { callback.onProgress(it) }
            } catch (e : CancellationException) {
                callback.onCanceled()
                return@coroutineScope
            }
            try {
                when (result) {
                    is ExecutionResult.Success -> {
                        // A success return code with no output file on disk is reported as a
                        // canceled conversion, never as success.
                        if (!command.outputFile.exists()) {
                            callback.onResult(ConversionResult.CanceledResult)
                            return@coroutineScope
                        }
                        callback.onSuccess(result.mediaInformation)
                    }

                    is ExecutionResult.Failure ->
                        callback.onResult(ConversionResult.FfmpegError(result))

                    is ExecutionResult.Canceled ->
                        callback.onCanceled()

                    is ExecutionResult.OutOfSpace ->
                        callback.onResult(ConversionResult.NotEnoughSpace)
                }
            } catch (e : CancellationException) {
                callback.onCanceled()
            }
        }

    }

    /**
     * Execute the Ffmpeg command and report the progress via callback. The command is only run
     * when there is enough disk space for the estimated output.
     */
    internal suspend fun runWithProgress(
        command: FfmpegCommand,
        onProgress: (progress: Float) -> Unit
    ): ExecutionResult = withContext(Dispatchers.IO) {
        suspendCancellableCoroutine { continuation ->
            // Stop Ffmpeg and clear callbacks if the coroutine is canceled
            continuation.invokeOnCancellation {
                Timber.d("Canceling FFmpeg operation")
                FFmpeg.cancel()
                clearCallbacks()
            }
            // The Ffmpeg callback provides the current timestamp, from which the progress is estimated,
            // so the duration of the media file must be known.
            val durationMs = retrieveDuration(command.inputFileForMetadataExtraction)

            // Progress is time divided by duration, so without a duration the command is never
            // started.
            if (durationMs == null) {
                zerror("Failed to get duration of input file")
                return@suspendCancellableCoroutine continuation.resume(
                    ExecutionResult.Failure("Failed to get media information")
                )
            }
            // For example, 90_500 ms becomes 90.5 seconds, which feeds both the size estimate and
            // MediaInformation.
            val durationSeconds = durationMs / 1_000f

            // Check that we have enough disk space to store the output media file.
            if (checkSpaceFor(durationSeconds, command).not()) {
                Timber.w("Not enough disk space for estimated size of media output file")
                return@suspendCancellableCoroutine continuation.resume(ExecutionResult.OutOfSpace)
            }

            Config.enableLogCallback { message ->
                if (message.text.isNotBlank()) {
                    Timber.i("Ffmpeg log: ${message.text}")
                }
            }

            val conversionType = command.conversionType

            // Statistics callback provides the current timestamp
            Config.enableStatisticsCallback(object : StatisticsCallback {
                override fun apply(newStats: Statistics) {
                    // Early statistics can arrive before encoding has started; progress is only
                    // reported once the needed rates are positive.
                    val determineProgress = when (conversionType) {
                        // Audio-only: progress is reported once the bitrate is positive
                        FfmpegCommand.ConversionType.AUDIO_ONLY -> newStats.bitrate > 0
                        // With video, the frame rate must be positive as well
                        else -> newStats.bitrate > 0 && newStats.videoFps > 0
                    }
                    if (determineProgress){
                        // For example, time 30_000 with a duration of 120_000 gives 0.25; time
                        // past the duration is clamped to 1.
                        val progress = MathUtils.clamp(newStats.time.toFloat() / durationMs, 0f, 1f)
                        Timber.d("Ffmpeg Time = ${newStats.time}. Duration = $durationMs. Progress = $progress")
                        onProgress(progress)
                    }
                    // This checks the size actually written while running. Resuming before the
                    // cancel makes the caller see OutOfSpace rather than Canceled.
                    if (!FileSystemUtils.hasEnoughSpace(
                            newStats.size, command.outputFile.parentFile
                        )
                    ) {
                        continuation.resume(ExecutionResult.OutOfSpace)
                        FFmpeg.cancel()
                        clearCallbacks()
                    }
                }
            })

            // Now execute Ffmpeg command
            launch {
                Timber.d("Executing FFmpeg command with params: ${command.toArgs()}")
                val returnCode = FFmpeg.execute(command.toArgs().toTypedArray())

                Timber.d("FFmpeg return code = $returnCode")
                Timber.d("Compressed media file actual size = ${command.outputFile.length()} bytes")
                // The callbacks are cleared on every return code so that a later run cannot reach
                // this finished continuation.
                clearCallbacks()

                val result = when (returnCode) {
                    Config.RETURN_CODE_SUCCESS ->
                        ExecutionResult.Success(
                            MediaInformation(durationSeconds, command.inputFileForMetadataExtraction.extension)
                        )
                    Config.RETURN_CODE_CANCEL -> ExecutionResult.Canceled
                    else -> ExecutionResult.Failure(FFmpeg.getLastCommandOutput())
                }
                // The statistics callback may already have resumed with OutOfSpace
                if (continuation.isActive) {
                    continuation.resume(result)
                }
            }
        }
    }

    private fun clearCallbacks() {
        Config.enableLogCallback(null)
        Config.enableStatisticsCallback(null)
        // Statistics are reset so the next run starts from zero.
        Config.resetStatistics()
    }

    /**
     * Query the given media file for its duration in milliseconds
     */
    private fun retrieveDuration(file: File): Long? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(file.absolutePath)
            // This gives null when the duration key is absent or not a number.
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
        } catch (e: Exception) {
            zerror("Failed to retrieve metadata: ${e.localizedMessage}")
            null
        } finally {
            // The retriever is released on every path, including a failed setDataSource.
            retriever.release()
        }
    }

    /**
     * @param duration the duration of the media in seconds, used to estimate the output size
     * @return false if there is not enough disk space to complete processing the file, true otherwise,
     * including when the size could not be estimated
     */
    private fun checkSpaceFor(duration: Float, command: FfmpegCommand) : Boolean {
        val sizeEstimate = command.estimateSize(duration)
        return if (sizeEstimate != null) {
            Timber.d("Estimated space needed for compressed media file is $sizeEstimate bytes")
            FileSystemUtils.hasEnoughSpace(sizeEstimate, command.outputFile.parentFile)
        } else {
            // An unknown estimate counts as enough space; the size check during the run still
            // applies.
            true
        }
    }
}
