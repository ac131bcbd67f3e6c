package com.brirevik.spire.project.data.metadata

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * One clip of a track. All positions are in frames of the clip's file at sampleRate; the part of
 * the file played is startFrameInFile until endFrameInFile, placed at startFrameInTimeline.
 */
@JsonClass(generateAdapter = true)
data class ClipMetadata(
    @Json(name = "file_name") val fileName: String,
    @Json(name = "file_duration_frames") val fileDurationFrames: Int,
    @Json(name = "start_frame_in_file") val startFrameInFile: Int,
    @Json(name = "start_frame_in_timeline") val startFrameInTimeline: Int,
    @Json(name = "end_frame_in_file") val endFrameInFile: Int,
    @Json(name = "id") val id: String,
    @Json(name = "sample_rate") val sampleRate: Int,
    @Json(name = "instrument_detection_info") val instrumentDetectionInfo: InstrumentDetectionInfo? = null,
    @Json(name = "input_connection_type") val inputConnectionType: String? = null,
    @Json(name = "origin") val origin: String? = null,
    @Json(name = "burned_in_effects") val burnedInEffects: List<EffectInfo>? = null,
    @Json(name = "detected_musical_key") val detectedMusicalKey: DetectedMusicalKeyInfo? = null
)
