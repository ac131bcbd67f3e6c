package com.brirevik.spire.remote.data.project

import com.brirevik.spire.remote.BounceType
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The /currentProject/bounceProgress event: the bounce's progress as a fraction from 0 to 1.
 */
@JsonClass(generateAdapter = true)
data class BounceProgressMessage(
        @Json(name = "progress") val progress: Float)

/**
 * The /currentProject/bounceCompleted event: whether the bounce succeeded, its type (as its
 * value string, see BounceType) and the device paths of the bounced files (one for a mixdown).
 */
@JsonClass(generateAdapter = true)
data class BounceCompletedMessage(
        @Json(name = "success") val isSuccessful: Boolean,
        @Json(name = "bounce_type") val bounceTypeValue: String? = null,
        @Json(name = "paths") val paths: List<String> = emptyList()) {
    val bounceType: BounceType?
        get() = bounceTypeValue?.let { BounceType.fromValue(it) }
}

/**
 * The /project/renderWaveformDataProgress event: the device's waveform rendering progress as a
 * fraction from 0 to 1.
 */
@JsonClass(generateAdapter = true)
data class RenderWaveformDataProgressMessage(
        @Json(name = "progress") val progress: Float = 0f)

/**
 * The /project/renderWaveformDataFinished event: whether the device finished rendering the
 * waveform data.
 */
@JsonClass(generateAdapter = true)
data class RenderWaveformDataFinishedMessage(
        @Json(name = "success") val isSuccessful: Boolean = true)
