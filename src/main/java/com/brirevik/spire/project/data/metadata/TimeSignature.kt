package com.brirevik.spire.project.data.metadata

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * numerator beats of 1/denominator notes per bar, e.g. TimeSignature(6, 8).
 */
@JsonClass(generateAdapter = true)
data class TimeSignature(
    @Json(name = "numerator") val numerator: Int,
    @Json(name = "denominator") val denominator: Int
) {
    /**
     * A positive number of beats over a positive power-of-two note value.
     */
    fun isValid(): Boolean =
        numerator > 0 && denominator > 0 && (denominator and (denominator - 1)) == 0
}
