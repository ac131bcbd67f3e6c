package com.brirevik.spire.project.data.metadata

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The instrument detected for a clip; instrumentNameOverride, when set, is the user's choice.
 */
@JsonClass(generateAdapter = true)
data class InstrumentDetectionInfo(
    @Json(name = "detection_instrument_name") val instrumentName: String,
    @Json(name = "instrument_name_override") val instrumentNameOverride: String? = null,
    @Json(name = "detection_version") val detectionVersion: Int,
    @Json(name = "instrument_class_probabilities") val instrumentClassProbabilities: Map<String, Double>? = null,
    @Json(name = "detection_probability") val legacyInstrumentProbability: Double? = null,
    @Json(name = "seconds_since_last_detection") val secondsSinceLastDetection: Int
)
