package com.brirevik.spire.ffmpeg

/**
 * Tune setting to use with Ffmpeg
 */
sealed class FfmpegTune : FfmpegArgument {

    override val flag: String = "-tune"

    /**
     * Tune setting that configures the encoder for using still-image input video
     */
    object StillImageTune : FfmpegTune() {
        /**
         * The arguments added are "-tune" followed by "stillimage".
         */
        override val value: String = "stillimage"
    }
}
