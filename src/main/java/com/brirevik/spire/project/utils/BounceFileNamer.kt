/*
 * Builds export file paths for a bounce, all placed in the export directory given by
 * FileSystemUtils. pathsForBounce picks between a single WAV named after the sanitized project
 * name for a mixdown and one WAV per track for stems. stemPaths numbers the tracks from 1 and asks
 * trackSuffix for an optional label taken from the string resource of the track's icon
 * description.
 */
package com.brirevik.spire.project.utils

import android.content.Context
import com.brirevik.spire.common.utils.FileNameSanitizer
import com.brirevik.spire.common.utils.FileSystemUtils
import com.brirevik.spire.project.model.ProjectState2
import com.brirevik.spire.project.ui.trackicons.TrackIcon
import com.brirevik.spire.remote.BounceType

object BounceFileNamer {

    fun mixdownPaths(
        projectModel: ProjectState2,
        fileSystemUtils: FileSystemUtils
    ): List<String> {
        val sanitizedName = FileNameSanitizer.sanitizeFileName(projectModel.name.value)
        // The leading slash is what joins the name to the export directory path, which is used as
        // is.
        val fileName = "/$sanitizedName.wav"
        return listOf("${fileSystemUtils.getExportDirectory().path}$fileName")
    }

    fun pathsForBounce(
        context: Context,
        bounceType: BounceType,
        projectModel: ProjectState2,
        fileSystemUtils: FileSystemUtils
    ): List<String> =
        when (bounceType) {
            BounceType.MIXDOWN -> mixdownPaths(projectModel, fileSystemUtils)
            // Both stem types produce identical names, so their files cannot be told apart by
            // path.
            BounceType.STEMS, BounceType.UNMIXED_STEMS -> stemPaths(context, projectModel, fileSystemUtils)
        }

    fun stemPaths(
        context: Context,
        projectModel: ProjectState2,
        fileSystemUtils: FileSystemUtils
    ): List<String> {
        val sanitizedName = FileNameSanitizer.sanitizeFileName(projectModel.name.value)

        // The number of paths is the number of track models, and files are numbered from 1.
        // With no tracks the range is empty and no paths are returned.
        return (1..projectModel.playheadState.getTrackModels().size).map { i ->
            val trackSuffix = trackSuffix(context, projectModel, i - 1)
            // For example, project "Song" and a second track whose icon description reads "Drums"
            // give "/Song_Track2_Drums.wav". Without an icon the result is "/Song_Track2.wav".
            val fileName = "/${sanitizedName}_Track${i}${trackSuffix}.wav"
            "${fileSystemUtils.getExportDirectory().path}$fileName"
        }
    }

    private fun trackSuffix(
        context: Context,
        projectModel: ProjectState2,
        index: Int
    ): String {
        // getOrNull returns null for an index outside the track list, which leads to an empty
        // suffix.
        val trackInfo = projectModel.playheadState.getTrackModels().getOrNull(index)
        val iconName = trackInfo?.trackIconType
        val iconDescription = if (iconName != null) {
            // If fromMetadata yields null for the stored icon type, no description exists and the
            // suffix is empty.
            TrackIcon.fromMetadata(iconName)?.descriptionRes
        } else {
            null
        }

        return if (iconDescription != null) {
            val description = context.resources.getString(iconDescription)
            "_$description"
        } else {
            ""
        }
    }
}
