/*
 * Lists parameter value types by label; fromString returns null for any label that matches no
 * entry exactly.
 */
package com.brirevik.spire.audio.data.effects

enum class ParamType(val label: String) {
    FLOAT("float"),
    BOOL("bool");

    companion object {
        fun fromString(stringValue: String): ParamType? =
            ParamType.values().find { it.label == stringValue }
    }
}
