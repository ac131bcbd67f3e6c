package com.brirevik.spire.project.data.metadata

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A musical key stored by symbols, e.g. pitch "Cs" and scale "minor".
 */
@JsonClass(generateAdapter = true)
data class MusicalKeyInfo(
    @Json(name = "pitch") val pitchSymbol: String,
    @Json(name = "scale") val scaleSymbol: String
) {
    val pitch: Pitch? get() = Pitch.fromSymbol(pitchSymbol)
    val scale: ScaleType? get() = ScaleType.fromSymbol(scaleSymbol)
}
