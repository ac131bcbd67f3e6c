/*
 * Maps the string values used for audio engine modes back to constants; an unrecognised value is
 * reported through zerror and falls back to NORMAL instead of failing.
 */
package com.brirevik.spire.remote

import com.brirevik.spire.common.utils.zerror

enum class AudioEngineMode(val value: String) {
    NORMAL("normal"),
    MASTER_ASSISTANT("master_assistant");

    companion object {
        fun fromValue(value: String): AudioEngineMode {
            AudioEngineMode.values().forEach {
                if (it.value == value) {
                    return it
                }
            }

            zerror("Unknown audio engine mode $value")
            return AudioEngineMode.NORMAL
        }
    }
}
