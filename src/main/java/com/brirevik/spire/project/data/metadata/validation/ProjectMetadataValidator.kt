/*
 * Checks a project's own fields and, if asked, each of its tracks, then returns the first failure
 * as Failed, or Valid. The project checks run in the when's order and stop at the first match.
 * Tracks are checked only when every project check passes and checkTracks is true. They are walked
 * in list order through TrackMetadataValidator.validate, which also checks their clips by default,
 * and the first track error is wrapped in InvalidTrackMetadata. Three different checks all report
 * InvalidSettings, so that result does not say which setting failed.
 */
package com.brirevik.spire.project.data.metadata.validation

import com.brirevik.spire.project.data.metadata.ProjectMetadata
import com.brirevik.spire.project.data.metadata.validation.TrackMetadataValidator.TrackValidationError

object ProjectMetadataValidator {

    sealed class ProjectValidationResult {
        object Valid : ProjectValidationResult()
        data class Failed(val error: ProjectValidationError) : ProjectValidationResult()
    }

    sealed class ProjectValidationError {
        object MissingName : ProjectValidationError()
        object BlankName : ProjectValidationError()
        object TooManyTracks : ProjectValidationError()
        object UnsupportedChannelCount : ProjectValidationError()
        object InvalidSettings : ProjectValidationError()
        data class InvalidTrackMetadata(val validationError: TrackValidationError) :
            ProjectValidationError()
    }

    /**
     * Passing checkTracks as false limits validation to the project's own fields, so tracks and
     * their clips are not inspected.
     */
    fun validate(
        projectMetadata: ProjectMetadata,
        checkTracks: Boolean = true,
    ): ProjectValidationResult {
        val error =
            when {
                !hasValidChannelCount(projectMetadata) -> ProjectValidationError.UnsupportedChannelCount
                projectMetadata.id.isEmpty() -> ProjectValidationError.MissingName
                // Only spaces are removed before the emptiness test, so a name made only of tabs
                // or newlines is not reported as BlankName.
                projectMetadata.name.replace(" ", "").isEmpty() ->
                    ProjectValidationError.BlankName

                projectMetadata.duration < 0 -> ProjectValidationError.InvalidSettings
                !hasValidTempo(projectMetadata) -> ProjectValidationError.InvalidSettings
                !projectMetadata.timeSignature.isValid() -> ProjectValidationError.InvalidSettings
                // This compares the stored numTracks value, not the size of the tracks list. A
                // value of 9 fails and exactly 8 passes.
                projectMetadata.numTracks > 8 -> ProjectValidationError.TooManyTracks
                !hasValidChannelCount(projectMetadata) ->
                    ProjectValidationError.UnsupportedChannelCount

                else -> {
                    if (checkTracks) {
                        val error = findFirstTrackError(projectMetadata)
                        error?.let { ProjectValidationError.InvalidTrackMetadata(it) }
                    } else {
                        null
                    }
                }
            }
        return error?.let { ProjectValidationResult.Failed(it) } ?: ProjectValidationResult.Valid
    }

    private fun hasValidChannelCount(project: ProjectMetadata): Boolean {
        return project.projectFileVersion <= 2
    }

    private fun hasValidTempo(project: ProjectMetadata): Boolean {
        // Both ends of the range are allowed, so tempos of 40 and 200 pass, while 39 and 201 fail.
        return project.tempo in 40..200
    }

    /**
     * Returns the error of the first failing track and ignores any later tracks. It returns null
     * when the list is empty or every track passes.
     */
    private fun findFirstTrackError(project: ProjectMetadata): TrackValidationError? {
        for (track in project.tracks) {
            val trackValidationResult = TrackMetadataValidator.validate(track)
            if (trackValidationResult is TrackMetadataValidator.TrackValidationResult.Failed) {
                return trackValidationResult.error
            }
        }
        return null
    }
}
