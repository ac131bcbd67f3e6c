package com.brirevik.spire.ffmpeg

import java.io.File
import kotlin.math.ceil

/**
 * Recipe for ffmpeg options and arguments. Doesn't have to be complete, just what we care about for
 * conversion and ignoring everything else.
 */
data class FfmpegCommand(
        val overwriteOutputFiles: Boolean = true,

        val outputFile: File,

        // Must be before any inputs to apply.
        val inputLoops: List<FfmpegLoop?>? = null,
        val inputFiles: List<FfmpegInputFile>,

        val inputFileForMetadataExtraction: File,

        val audioCodec: AudioCodecOption? = null,
        val audioBitrate: AudioBitrateOption? = null,
        val audioSampleRateHz: FfmpegAudioSampleRateHz? = null,

        val videoCodec: VideoCodec? = null,
        val videoBitrate: VideoBitrate? = null,
        val videoFramerate: FfmpegVideoFramerate? = null,
        val videoPixelFormat: PixelFormat? = null,
        val videoFilter: VideoFilter? = null,

        val preset: FfmpegPreset? = null,
        val tune: FfmpegTune? = null,

        // This will be used to estimate the size of the output video, given the video bitrate
        // and the time that will be rendered.
        val videoCompressionRateEstimate: Float? = null,

        // Whether to stop writing the output as soon as the shortest input ends.
        val shortest: Boolean = false,

        val conversionType: ConversionType? = null
) {
    enum class ConversionType {
        AUDIO_ONLY, VIDEO
    }

    /**
     * Returns null unless both bitrate and compression estimate are set.
     */
    fun estimateSize(durationSeconds: Float): Long? {
        if (this.videoBitrate == null || this.videoCompressionRateEstimate == null) return null
        // Bits to bytes: 10 s at 1,000,000 bps with estimate 0.5 gives 625,000.
        val size = durationSeconds * this.videoBitrate.bitsPerSecond * this.videoCompressionRateEstimate / 8
        // Rounded up, so a fractional byte counts as a whole one.
        return ceil(size).toLong()
    }

    fun toArgs(): List<String> {
        val args = mutableListOf<String>()
        if (overwriteOutputFiles) args.add("-y")
        for ((i, file) in inputFiles.withIndex()) {
            // Loops must be before inputs to apply to them.
            inputLoops?.get(i)?.addArguments(args)
            file.addArguments(args)
        }
        audioCodec?.addArguments(args)
        audioBitrate?.addArguments(args)
        audioSampleRateHz?.addArguments(args)

        videoCodec?.addArguments(args)
        videoBitrate?.addArguments(args)
        videoFramerate?.addArguments(args)
        videoPixelFormat?.addArguments(args)
        videoFilter?.addArguments(args)
        preset?.addArguments(args)
        tune?.addArguments(args)
        // The muxer stops at the shortest stream too; else the encoder's queued frames of a looped image outrun the audio.
        if (shortest) args.addAll(listOf("-shortest", "-fflags", "+shortest", "-max_interleave_delta", "100M"))

        // The output path goes last, after all the output options that apply to it.
        args.add(outputFile.path)
        return args
    }
}
