package com.brirevik.spire.audio.data.effects

import com.brirevik.spire.remote.data.RemoteResponse
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Reply to SetChainForInputCommand; result is handed on as is.
 */
@JsonClass(generateAdapter = true)
class SetChainForInputCommandResponse(
    @Json(name = "result") val result: Any? = null
) : RemoteResponse
