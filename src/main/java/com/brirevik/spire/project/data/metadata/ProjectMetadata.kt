/*
 * Describes a saved project as JSON-mapped metadata covering name, identity, timestamps, tempo and
 * timing, notes, tracks, track groups and key. Moshi reads and writes the annotated fields, and
 * the class body adds a flat clip list built from the tracks.
 */
package com.brirevik.spire.project.data.metadata

import com.brirevik.spire.common.utils.UuidGenerator
import com.brirevik.spire.remote.data.RemoteResponse
import com.brirevik.spire.timeline.TimelineDefaults
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * Moshi's generated adapter maps each JSON key to the annotated field, and a missing key falls
 * back to the Kotlin default, so id gets a fresh UUID and created and modified get the current
 * time.
 */
@JsonClass(generateAdapter = true)
data class ProjectMetadata(

    @Json(name = "project_file_version")
    val projectFileVersion: Int = 1,

    @Json(name = "name")
    var name: String = "",

    @Json(name = "id")
    var id: String = UuidGenerator.newUuid(),

    @Json(name = "created")
    val created: Date = Date(),

    @Json(name = "modified")
    var modified: Date = Date(),

    @Json(name = "duration")
    val duration: Float = 0f,

    @Json(name = "dirty")
    var isDirty: Boolean = false,

    @Json(name = "sent_latest")
    val isSentLatest: Boolean = true,

    @Json(name = "time_signature")
    val timeSignature: TimeSignature = TimelineDefaults.defaultTimeSignature,

    @Json(name = "tempo")
    val tempo: Int = 120,

    @Json(name = "metronome_on")
    val metronomeOn: Boolean = false,

    @Json(name = "notes")
    val notes: ProjectNotesMetadata? = null,

    @Json(name = "cached_clips")
    val cachedClips: List<ClipMetadata> = listOf(),

    @Json(name = "num_tracks")
    val numTracks: Int = 0,

    @Json(name = "num_track_groups")
    val numTrackGroups: Int = 0,

    @Json(name = "tracks")
    val tracks: List<TrackMetadata> = listOf(),

    @Json(name = "track_groups")
    val trackGroups: List<TrackGroupMetadata> = listOf(),

    @Json(name = "active_track_group")
    val activeTrackGroup: ActiveTrackGroupInfo? = null,

    @Json(name = "musical_key")
    val musicalKey: MusicalKeyInfo? = null

) : RemoteResponse {

    // Clips of all tracks, collected once at construction and not serialized.
    @Transient
    val allClips: List<ClipMetadata> = mutableListOf<ClipMetadata>().apply {
        // Tracks are walked in list order, so tracks with 2 and 3 clips give 5 clips, the first
        // track's first, and no tracks give an empty list.
        tracks.forEach { addAll(it.allClips) }
    }
}
