package com.brirevik.spire.project.data.metadata

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * An effect by name with its parameter values as plain JSON values.
 */
@JsonClass(generateAdapter = true)
data class EffectInfo(
    @Json(name = "name") val name: String,
    @Json(name = "params") val params: Map<String, Any>
)
