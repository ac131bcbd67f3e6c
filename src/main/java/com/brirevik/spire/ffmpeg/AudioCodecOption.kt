/*
 * Audio codec argument for flag -c:a; AacCodec is the only choice, giving value aac.
 */
package com.brirevik.spire.ffmpeg

sealed class AudioCodecOption : FfmpegArgument {
    override val flag: String = "-c:a"

    object AacCodec : AudioCodecOption() {
        private val codec = "aac"

        override val value: String
            get() = codec
    }
}
