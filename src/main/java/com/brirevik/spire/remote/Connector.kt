/*
 * Maps connector labels to enum constants.
 */
package com.brirevik.spire.remote

public enum class Connector(public val value: String) {

    TRS("TRS"),
    XLR("XLR"),
    INTERNAL_MIC("Internal Mic"),
    NONE("None"),
    UNKNOWN("Unknown");

    public companion object {
        /**
         * Needs an exact, case-sensitive match, so any other string, such as "trs", yields UNKNOWN
         * rather than null.
         */
        public fun fromValue(value: String): Connector {
            return Connector.values().mapNotNull {
                if (it.value == value) it else null
            }.firstOrNull() ?: UNKNOWN
        }
    }
}
