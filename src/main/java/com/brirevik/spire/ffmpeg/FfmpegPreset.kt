package com.brirevik.spire.ffmpeg

/**
 * Preset setting to use with Ffmpeg
 */
sealed class FfmpegPreset : FfmpegArgument {

    override val flag: String = "-preset"

    /**
     * Preset setting that makes the encoder favor speed of compression
     */
    object VeryFastPreset : FfmpegPreset() {
        /**
         * The arguments added are "-preset" followed by "veryfast".
         */
        override val value: String = "veryfast"
    }
}
