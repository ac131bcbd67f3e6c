/*
 * Reply to GetEffectChainPropertiesCommand; chainProperties is null when chain_properties is
 * absent or JSON null in the reply.
 */
package com.brirevik.spire.audio.data.effects

import com.brirevik.spire.remote.data.RemoteResponse
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class GetEffectChainPropertiesResponse(
    @Json(name = "chain_properties") val chainProperties: List<EffectChainProperties>? = null
) : RemoteResponse
