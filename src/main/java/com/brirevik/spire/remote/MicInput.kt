/*
 * Maps input identifiers such as "line_1" to enum constants. fromValue returns null, not a
 * fallback, when no identifier matches exactly.
 */
package com.brirevik.spire.remote

public enum class MicInput(public val value: String) {

    BUILT_IN_MIC("builtin_mic"),
    LINE_ONE("line_1"),
    LINE_TWO("line_2");

    public companion object {
        public fun fromValue(value: String): MicInput? {
            return values().mapNotNull {
                if (it.value == value) it else null
            }.firstOrNull()
        }
    }
}
