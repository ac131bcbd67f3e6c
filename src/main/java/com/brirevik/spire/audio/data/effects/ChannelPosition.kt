/*
 * Maps text labels to channel positions; fromString returns null when no label matches exactly,
 * including case.
 */
package com.brirevik.spire.audio.data.effects

enum class ChannelPosition(val label: String) {
    CENTER("center"),
    ;

    companion object {
        fun fromString(stringValue: String): ChannelPosition? =
            ChannelPosition.values().find { it.label == stringValue }
    }
}
