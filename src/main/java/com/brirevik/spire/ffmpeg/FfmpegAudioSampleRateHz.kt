/*
 * Sample rate argument for flag -ar; the Float prints as is, so 44100f renders "44100.0".
 */
package com.brirevik.spire.ffmpeg

data class FfmpegAudioSampleRateHz(val sampleRateHz: Float) : FfmpegArgument {

    private val text: String = "$sampleRateHz"

    override val value: String get() = text

    override val flag: String = "-ar"
}
