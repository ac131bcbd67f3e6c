/*
 * Lists effect categories with display labels; fromString returns the entry whose label matches
 * exactly and case-sensitively, or null.
 */
package com.brirevik.spire.audio.data.effects

enum class EffectCategory(val label: String) {
    NONE("None"),
    AMPS("Amps"),
    SPACES("Spaces"),
    PEDALS("Pedals"),
    VOCALS("Vocals");

    companion object {
        fun fromString(stringValue: String): EffectCategory? =
            EffectCategory.values().find { it.label == stringValue }
    }
}
