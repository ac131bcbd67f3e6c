/*
 * Builds ffmpeg's -b:v argument from whole megabits; for example, M(8) gives the value "8M" and a
 * bitsPerSecond of 8,000,000.
 */
package com.brirevik.spire.ffmpeg

sealed class VideoBitrate(private val megabits: Int, private val suffix: String, multiplier: Int) : FfmpegArgument {
    override val flag = "-b:v"
    override val value = "$megabits$suffix"

    val bitsPerSecond = megabits * multiplier

    data class M(private val bitrate: Int) : VideoBitrate(bitrate, "M", 1_000_000)
}
