package com.brirevik.spire.share.convert

import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.ffmpeg.FfmpegCommandExecutor
import java.io.File
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * VideoRenderer is a class responsible for rendering a bounced audio file and a title image into
 * a video file.
 */
class VideoRenderer {
  private var job: Job? = null

  fun cancel() {
    job?.cancel()
  }

  /**
   * Renders [bouncedAudioFile] together with [titleImageFile] into [destinationFile] and calls the
   * provided [callback] upon completion or failure.
   */
  fun convertToVideo(
    bouncedAudioFile: File,
    titleImageFile: File,
    destinationFile: File,
    callback: ConversionCallback
  ) {
    // Only the audio file is checked here; the image is passed to ffmpeg as given.
    if (!bouncedAudioFile.exists()) {
      zerror("File $bouncedAudioFile does not exist")
      callback.onResult(ConversionResult.InvalidInputResult)
      return
    }

    if (!bouncedAudioFile.canRead()) {
      zerror("Cannot read file $bouncedAudioFile: permissions issue?")
      callback.onResult(ConversionResult.InvalidInputResult)
      return
    }

    val conversionRequest =
      ConversionRequest.SocialMediaVideo(
        bouncedAudioFile,
        titleImageFile,
        destinationFile)

    // Each call replaces the held job, so cancel reaches only the job from the latest call.
    job =
      GlobalScope.launch {
        FfmpegCommandExecutor.executeFfmpegCommand(
          conversionRequest.config,
          callback)
      }
  }
}
