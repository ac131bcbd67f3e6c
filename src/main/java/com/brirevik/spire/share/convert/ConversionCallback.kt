/*
 * Receives a conversion's reports: non-success results, progress, success with media information,
 * or cancellation.
 */
package com.brirevik.spire.share.convert

import com.brirevik.spire.ffmpeg.FfmpegCommandExecutor

interface ConversionCallback {
  fun onResult(result: ConversionResult)
  fun onProgress(progress: Float)
  fun onSuccess(mediaInformation: FfmpegCommandExecutor.MediaInformation)
  fun onCanceled()
}
