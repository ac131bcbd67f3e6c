/*
 * Outcomes other than success that a conversion reports through onResult; FfmpegError carries the
 * executor's execution result.
 */
package com.brirevik.spire.share.convert

import com.brirevik.spire.ffmpeg.FfmpegCommandExecutor

sealed class ConversionResult {
  object NotEnoughSpace : ConversionResult()
  object CanceledResult : ConversionResult()
  object InvalidInputResult : ConversionResult()
  data class FfmpegError(val result: FfmpegCommandExecutor.ExecutionResult) : ConversionResult()
}
