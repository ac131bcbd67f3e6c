/*
 * Supplies a -vf pad filter that rounds odd width and height up to even values, so 1081 becomes
 * 1082.
 */
package com.brirevik.spire.ffmpeg

sealed class VideoFilter : FfmpegArgument {
    override val flag = "-vf"

    object EvenDimensionPadFilter : VideoFilter() {
        override val value = "pad=width=ceil(iw/2)*2:height=ceil(ih/2)*2"
    }
}
