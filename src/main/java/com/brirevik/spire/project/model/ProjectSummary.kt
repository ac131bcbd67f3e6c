/*
 * Immutable project summary built from either metadata type; both factories copy the same seven
 * fields, mapping numTracks to trackCount and duration to durationSeconds, and sortKey just
 * exposes modified.
 */
package com.brirevik.spire.project.model

import com.brirevik.spire.project.data.metadata.BasicProjectMetadata
import com.brirevik.spire.project.data.metadata.ProjectMetadata
import java.util.Date

/**
 * Plain class rather than data class, so two summaries with identical fields are still unequal and
 * hash differently.
 */
class ProjectSummary(
    val name: String,
    val id: String,
    val created: Date,
    val modified: Date,
    val trackCount: Int,
    val trackGroupCount: Int,
    val durationSeconds: Float
) {
    /**
     * Project lists order by this key (ReverseKeyComparator: most recently modified first).
     */
    val sortKey: Date get() = modified

    companion object {
        /**
         * trackGroupCount is filled from numTrackGroups.
         */
        fun fromBasicMetadata(projectMetadata: BasicProjectMetadata) = ProjectSummary(
            name = projectMetadata.name,
            id = projectMetadata.id,
            created = projectMetadata.created,
            modified = projectMetadata.modified,
            trackCount = projectMetadata.numTracks,
            trackGroupCount = projectMetadata.numTrackGroups,
            durationSeconds = projectMetadata.duration
        )

        /**
         * Same field mapping as fromBasicMetadata but for a full ProjectMetadata; a field added to
         * one factory must be added to the other too.
         */
        fun fromMetadata(projectMetadata: ProjectMetadata) = ProjectSummary(
            name = projectMetadata.name,
            id = projectMetadata.id,
            created = projectMetadata.created,
            modified = projectMetadata.modified,
            trackCount = projectMetadata.numTracks,
            trackGroupCount = projectMetadata.numTrackGroups,
            durationSeconds = projectMetadata.duration
        )
    }
}
