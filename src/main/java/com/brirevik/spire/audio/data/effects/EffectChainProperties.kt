package com.brirevik.spire.audio.data.effects

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * An effect chain the device offers; category is null when categoryLabel is not a known label.
 */
@JsonClass(generateAdapter = true)
data class EffectChainProperties(
    @Json(name = "chain_name") val name: String,
    @Json(name = "category") val categoryLabel: String,
    @Json(name = "params") val params: List<EffectParamProperties> = emptyList()
) {
    val category: EffectCategory? get() = EffectCategory.fromString(categoryLabel)
}
