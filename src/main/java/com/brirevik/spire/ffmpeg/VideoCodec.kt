/*
 * Supplies ffmpeg's -c:v argument, with libx264 as the only codec defined.
 */
package com.brirevik.spire.ffmpeg

sealed class VideoCodec : FfmpegArgument {
    override val flag = "-c:v"

    object X264Codec : VideoCodec() {
        override val value = "libx264"
    }
}
