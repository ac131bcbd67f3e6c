/*
 * Checks a track's id and pan, then, if asked, each of its clips through ClipMetadataValidator,
 * and returns the first failure found or Valid. The id and pan tests run first, so a track with
 * both problems reports MissingName. Clips are examined only when both tests pass and checkClips
 * is true, and a clip failure is wrapped in InvalidClipMetadata.
 */
package com.brirevik.spire.project.data.metadata.validation

import com.brirevik.spire.project.data.metadata.TrackMetadata
import com.brirevik.spire.project.data.metadata.validation.ClipMetadataValidator.ClipValidationError

object TrackMetadataValidator {

    sealed class TrackValidationResult {
        object Valid : TrackValidationResult()
        data class Failed(val error: TrackValidationError) : TrackValidationResult()
    }

    sealed class TrackValidationError {
        object MissingName : TrackValidationError()
        object OutOfRangeValue : TrackValidationError()
        data class InvalidClipMetadata(val validationError: ClipMetadataValidator.ClipValidationError) :
            TrackValidationError()
    }

    fun validate(trackMetadata: TrackMetadata, checkClips: Boolean = true): TrackValidationResult {
        val error =
            when {
                trackMetadata.id.isEmpty() -> TrackValidationError.MissingName
                // Pan must be from -1.0 to 1.0, with both ends allowed, so 1.01 fails. NaN also
                // fails because it does not compare as within either bound.
                trackMetadata.pan !in -1.0f..1.0f -> TrackValidationError.OutOfRangeValue
                else -> {
                    if (checkClips) {
                        val error = findFirstClipError(trackMetadata)
                        error?.let { TrackValidationError.InvalidClipMetadata(it) }
                    } else {
                        null
                    }
                }
            }
        return if (error != null) TrackValidationResult.Failed(error) else TrackValidationResult.Valid
    }

    /**
     * Walks allClips in order and stops at the first failing clip, returning its error. An empty
     * list returns null, so a track with no clips is Valid.
     */
    private fun findFirstClipError(track: TrackMetadata): ClipValidationError? {
        for (clip in track.allClips) {
            val clipValidationResult = ClipMetadataValidator.validate(clip)
            if (clipValidationResult is ClipMetadataValidator.ClipValidationResult.Failed) {
                return clipValidationResult.error
            }
        }
        return null
    }
}
