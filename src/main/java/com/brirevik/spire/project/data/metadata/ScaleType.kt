/*
 * Enum of two scale types keyed by lowercase symbols; fromSymbol matches exactly and, on a miss,
 * calls zerror and returns null.
 */
package com.brirevik.spire.project.data.metadata

import com.brirevik.spire.common.utils.zerror

enum class ScaleType(val symbol: String) {
    MAJOR("major"),
    MINOR("minor");

    companion object {
        fun fromSymbol(value: String): ScaleType? = values().find { value == it.symbol } ?: run {
            zerror("Unknown scale $value")
            null
        }
    }
}
