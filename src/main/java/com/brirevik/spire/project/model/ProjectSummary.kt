package com.brirevik.spire.project.model

import com.brirevik.spire.project.data.metadata.BasicProjectMetadata
import com.brirevik.spire.project.data.metadata.ProjectMetadata
import java.util.Date

class ProjectSummary(
    val name: String,
    val id: String,
    val created: Date,
    val modified: Date,
    val trackCount: Int,
    val clipCount: Int,
    val durationSeconds: Float
) {
    companion object {
        /**
         * clipCount is filled from numTrackGroups, so a summary counts track groups as clips.
         */
        fun fromBasicMetadata(projectMetadata: BasicProjectMetadata) = ProjectSummary(
            name = projectMetadata.name,
            id = projectMetadata.id,
            created = projectMetadata.created,
            modified = projectMetadata.modified,
            trackCount = projectMetadata.numTracks,
            clipCount = projectMetadata.numTrackGroups,
            durationSeconds = projectMetadata.duration
        )

        /**
         * Uses the same field mapping as fromBasicMetadata. Keep both in step so either source
         * yields an equal summary.
         */
        fun fromMetadata(projectMetadata: ProjectMetadata) = ProjectSummary(
            name = projectMetadata.name,
            id = projectMetadata.id,
            created = projectMetadata.created,
            modified = projectMetadata.modified,
            trackCount = projectMetadata.numTracks,
            clipCount = projectMetadata.numTrackGroups,
            durationSeconds = projectMetadata.duration
        )
    }
}
