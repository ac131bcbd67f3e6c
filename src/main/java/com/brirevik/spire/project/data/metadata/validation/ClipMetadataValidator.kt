/*
 * Checks one clip's metadata and returns the first problem found as a Failed result, or Valid when
 * no check fails. The checks in validate run in a fixed order, so an empty file name is reported
 * as MissingPath before any range or format test, and a bad trim range is reported before an
 * unsupported format.
 */
package com.brirevik.spire.project.data.metadata.validation

import com.brirevik.spire.project.data.metadata.ClipMetadata

object ClipMetadataValidator {

    sealed class ClipValidationResult {
        object Valid : ClipValidationResult()
        data class Failed(val error: ClipValidationError) : ClipValidationResult()
    }

    sealed class ClipValidationError {
        object MissingPath : ClipValidationError()
        object InvalidFormatOrDuration : ClipValidationError()
        object InvalidRange : ClipValidationError()
        object UnsupportedFormat : ClipValidationError()
    }

    fun validate(clipMetadata: ClipMetadata): ClipValidationResult {
        val error =
            when {
                clipMetadata.fileName.isEmpty() -> ClipValidationError.MissingPath
                clipMetadata.fileName.isEmpty() || clipMetadata.fileDurationFrames <= 0 ->
                    ClipValidationError.InvalidFormatOrDuration

                !isTrimRangeValid(clipMetadata) -> ClipValidationError.InvalidRange
                !isFlac(clipMetadata) -> ClipValidationError.UnsupportedFormat
                else -> null
            }
        return if (error != null) ClipValidationResult.Failed(error) else ClipValidationResult.Valid
    }

    private fun isTrimRangeValid(clip: ClipMetadata): Boolean {
        // The start must be a real frame. For a 100-frame file, starts 0 to 99 pass and 100 fails.
        val isValidStart = clip.startFrameInFile in 0..<clip.fileDurationFrames
        // The end may sit exactly at the source length
        val isValidEnd = clip.endFrameInFile in 0..clip.fileDurationFrames
        // The range must not be empty, so start 10 with end 10 fails even though both bounds are
        // in range.
        val isStartBeforeEnd = clip.startFrameInFile < clip.endFrameInFile
        return isValidStart && isValidEnd && isStartBeforeEnd
    }

    private fun isFlac(clip: ClipMetadata): Boolean {
        // Only the name's suffix is compared, and case matters, so "take.flac" passes while
        // "take.FLAC" fails.
        return clip.fileName.endsWith("flac")
    }
}
