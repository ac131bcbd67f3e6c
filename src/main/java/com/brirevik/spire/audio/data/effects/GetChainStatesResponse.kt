/*
 * Reply to GetChainStatesCommand; chainStates is null when chain_states is absent or JSON null.
 */
package com.brirevik.spire.audio.data.effects

import com.brirevik.spire.remote.data.RemoteResponse
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class GetChainStatesResponse(
    @Json(name = "chain_states") val chainStates: List<ChainState>? = null
) : RemoteResponse
