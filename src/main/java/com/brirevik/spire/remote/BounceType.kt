/*
 * Maps string values back to bounce types; fromValue needs an exact, case-sensitive match, and
 * anything else is reported through zerror and yields null.
 */
package com.brirevik.spire.remote

import com.brirevik.spire.common.utils.zerror

enum class BounceType(val value: String) {
    MIXDOWN("mixdown"),
    STEMS("stems"),
    UNMIXED_STEMS("unmixed_stems");

    companion object {
        fun fromValue(value: String): BounceType? {
            BounceType.values().forEach {
                if (it.value == value) {
                    return it
                }
            }

            zerror("Unknown bounce type $value")
            return null
        }
    }
}
