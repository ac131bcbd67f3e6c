/*
 * Immutable snapshot of one track's mix settings, appearance and clips; updates replace it with a
 * copy.
 */
package com.brirevik.spire.project.model

import com.brirevik.spire.project.data.metadata.TrackIcon

data class TrackModel(
    val id: String,
    val gain: Float,
    val pan: Float,
    val muted: Boolean,
    val stereoized: Boolean,
    val colorIndex: Int,
    val trackIconType: TrackIcon?,
    val clips: List<ClipModel>,
    val hasWetClips: Boolean
)
