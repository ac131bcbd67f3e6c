/*
 * Converts the ErrorCompletion of a record command into a PlaybackResult. Success maps to Success,
 * and a failure whose error has version 7 maps to Busy.
 */
package com.brirevik.spire.playback

import com.brirevik.spire.remote.ErrorCompletion

internal class RecordCompletion(val completion: (PlaybackResult) -> Unit) : (ErrorCompletion) -> Unit {
    override fun invoke(response: ErrorCompletion) {
        val result = if (response.success) {
            PlaybackResult.Success
        } else {
            // Error 7 is reported as its own failure type
            if (response.error?.version == 7) {
                PlaybackResult.Failure(PlaybackResult.FailureType.Busy)
            } else {
                PlaybackResult.Failure(PlaybackResult.FailureType.Other)
            }
        }
        completion(result)
    }
}
