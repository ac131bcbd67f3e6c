package com.brirevik.spire.audio.data.effects

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * One parameter of an effect chain; type is null when typeLabel is not a known ParamType label.
 */
@JsonClass(generateAdapter = true)
data class EffectParamProperties(
    @Json(name = "name") val name: String,
    @Json(name = "display_name") val displayName: String,
    @Json(name = "type") val typeLabel: String
) {
    val type: ParamType? get() = ParamType.fromString(typeLabel)
}
