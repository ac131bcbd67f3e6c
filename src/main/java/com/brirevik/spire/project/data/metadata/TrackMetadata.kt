/*
 * Stores one track's mixer settings and its dry and wet clip lists under snake_case JSON keys, and
 * computes read-only clip views once at construction.
 */
package com.brirevik.spire.project.data.metadata

import com.brirevik.spire.common.utils.UuidGenerator
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TrackMetadata(
    @Json(name = "id") val id: String = UuidGenerator.newUuid(),
    @Json(name = "color_index") val colorIndex: Int = 0,
    @Json(name = "gain") val gain: Float = 0f,
    @Json(name = "pan") val pan: Float = 0f,
    @Json(name = "mute") val muted: Boolean = false,
    @Json(name = "stereoize") val stereoized: Boolean = false,
    @Json(name = "clips") val dryClips: List<ClipMetadata> = emptyList(),
    @Json(name = "wet_clips") val wetClips: List<ClipMetadata> = emptyList(),
    @Json(name = "icon_image_name") val iconImageName: String? = null,
    @Json(name = "effects") val effects: List<EffectInfo>? = null
) {
    /**
     * Stays null when no icon name is stored.
     */
    @Transient
    val trackIconType: TrackIcon? = iconImageName?.let { TrackIcon.fromIconName(it) }
    @Transient
    val allClips: List<ClipMetadata> = dryClips + wetClips
    /**
     * Wet clips replace dry ones whenever any exist, so one wet clip alongside three dry clips
     * yields only that wet clip.
     */
    @Transient
    val activeClips: List<ClipMetadata> = if (wetClips.isNotEmpty()) wetClips else dryClips
    @Transient
    val hasWetClips: Boolean = wetClips.isNotEmpty()
}
