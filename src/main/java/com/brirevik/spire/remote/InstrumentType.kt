/*
 * Maps instrument types to their string codes and back.
 */
package com.brirevik.spire.remote

import com.brirevik.spire.common.utils.zerror

enum class InstrumentType(val code: String) {
    VOCALS("vocals"),
    GUITAR("guitar"),
    VOCALS_AND_GUITAR("vocals_and_guitar"),
    BASS("bass"),
    DRUMS("drums"),
    PIANO("piano"),
    OTHER("other");

    companion object {
        /**
         * Scans every value for an exact, case-sensitive code match; an unknown code such as
         * "Vocals" goes to zerror and yields null.
         */
        fun fromCode(value: String): InstrumentType? {
            for (type in values()) {
                if (type.code == value) {
                    return type
                }
            }
            zerror("Unknown instrument type $value")
            return null
        }
    }
}
