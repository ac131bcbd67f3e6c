/*
 * Renders an audio bitrate as flag -b:a with number and unit joined, so K(128) gives "128K".
 */
package com.brirevik.spire.ffmpeg

sealed class AudioBitrateOption(value: Int, unit: String) : FfmpegArgument {
    private val text: String = "$value$unit"
    override val flag: String = "-b:a"
    override val value: String get() = text

    data class K(val bitrate: Int) : AudioBitrateOption(bitrate, "K")
}
