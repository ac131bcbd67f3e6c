/*
 * Renders an integer frame rate as ffmpeg's -r flag and its value.
 */
package com.brirevik.spire.ffmpeg

data class FfmpegVideoFramerate(private val frameRate: Int) : FfmpegArgument {
    override val value = frameRate.toString()
    override val flag = "-r"
}
