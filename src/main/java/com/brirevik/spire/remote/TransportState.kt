/*
 * Maps each transport state to the text label used for it.
 */
package com.brirevik.spire.remote

enum class TransportState(val label: String) {
    STOPPED("stopped"),
    PLAYING("playing"),
    RECORDING("recording");

    companion object {
        /**
         * Matches labels exactly and case-sensitively, so "playing" gives PLAYING, while "Playing"
         * or an unknown label gives null.
         */
        fun fromLabel(value: String) : TransportState? = values().find { it.label == value }
    }
}
