package com.brirevik.spire.project.data.metadata

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The musical key detected in a clip, by the same symbols as MusicalKeyInfo.
 */
@JsonClass(generateAdapter = true)
data class DetectedMusicalKeyInfo(
    @Json(name = "pitch") val pitchSymbol: String,
    @Json(name = "scale") val scaleSymbol: String
) {
    val pitch: Pitch? get() = Pitch.fromSymbol(pitchSymbol)
    val scale: ScaleType? get() = ScaleType.fromSymbol(scaleSymbol)
}
