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
) : RemoteResponse {
    /**
     * The result read as the chain's parameter ids and values (a JSON object of numbers); entries
     * that are not numbers are left out, and a result that is no object gives an empty map.
     */
    val paramIdsAndValues: Map<String, Float>
        get() = (result as? Map<*, *>)?.entries
                ?.mapNotNull { (id, value) -> if (id is String && value is Number) id to value.toFloat() else null }
                ?.toMap() ?: emptyMap()
}
