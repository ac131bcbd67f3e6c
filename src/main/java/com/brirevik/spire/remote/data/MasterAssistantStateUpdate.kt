package com.brirevik.spire.remote.data

import com.squareup.moshi.JsonClass

/**
 * The master assistant's state in a state update (read by MasterAssistantStateUpdateJsonAdapter:
 * bypassed, params, is_analyzing, analysis_step). A null field was not reported.
 */
@JsonClass(generateAdapter = true)
data class MasterAssistantStateUpdate(
        val isBypassed: Boolean? = null,
        val params: List<Float>? = null,
        val isAnalyzing: Boolean? = null,
        val analysisStep: String? = null)
