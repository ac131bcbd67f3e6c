/*
 * Lists the two audio formats, each with its uppercase string value.
 */
package com.brirevik.spire.remote

enum class AudioFormat(val value: String) {
    WAV("WAV"),
    FLAC("FLAC")
}
