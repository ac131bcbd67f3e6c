package com.brirevik.spire.audio.data.effects

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The chain selected on one input channel with its parameter values by parameter name.
 */
@JsonClass(generateAdapter = true)
data class ChainState(
    @Json(name = "chain_name") val chainName: String,
    @Json(name = "input_channel") val inputChannel: Int,
    @Json(name = "param_state") val parameterValues: Map<String, Float>? = null
)
