/*
 * Supplies ffmpeg's -pix_fmt argument, with yuv420p as the only format defined.
 */
package com.brirevik.spire.ffmpeg

sealed class PixelFormat : FfmpegArgument {
    override val flag = "-pix_fmt"

    object Yuv420pFormat : PixelFormat() {
        override val value = "yuv420p"
    }
}
