package com.brirevik.spire.share.convert

import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.ffmpeg.AudioBitrateOption
import com.brirevik.spire.ffmpeg.FfmpegCommandExecutor
import java.io.File
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * AudioConverter is a class responsible for converting audio from one format and/or sample rate to
 * another.
 */
class AudioConverter {
  /**
   * Only the latest launched job is held, so cancel reaches just that one.
   */
  private var job: Job? = null

  fun cancel() {
    job?.cancel()
  }

  /**
   * Converts the [sourceFile] to the path specified by [outputFile] and calls the provided
   * [callback] upon completion or failure.
   */
  fun convert(
    sourceFile: File,
    outputFile: File,
    sampleRateHz: Float,
    callback: ConversionCallback,
    bitRate: Int? = null
  ) {
    // Input checks run synchronously, so the callback fires on the caller's thread and no job is
    // launched.
    if (!sourceFile.exists()) {
      zerror("File $sourceFile does not exist")
      callback.onResult(ConversionResult.InvalidInputResult)
      return
    }

    if (!sourceFile.canRead()) {
      zerror("Cannot read file $sourceFile: permissions issue?")
      callback.onResult(ConversionResult.InvalidInputResult)
      return
    }

    // A null bitRate adds no bitrate option; otherwise the value is wrapped as kbps.
    val conversionRequest =
      ConversionRequest.Audio(
          sourceFile,
          outputFile,
          sampleRateHz,
          bitRate?.let { AudioBitrateOption.K(it) })

    // GlobalScope ties the work to no lifecycle; it runs until it finishes or cancel is called.
    job =
      GlobalScope.launch {
        FfmpegCommandExecutor.executeFfmpegCommand(
          conversionRequest.config,
          callback
        )
      }
  }
}
