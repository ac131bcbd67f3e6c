/*
 * Bundles each kind of conversion with the FfmpegCommand that performs it, built once from the
 * constructor arguments and exposed as config. AudioConverter and VideoRenderer each build a
 * request and hand its config to FfmpegCommandExecutor. The file fields are private and serve only
 * to build the command.
 */
package com.brirevik.spire.share.convert

import com.brirevik.spire.ffmpeg.AudioBitrateOption
import com.brirevik.spire.ffmpeg.AudioCodecOption
import com.brirevik.spire.ffmpeg.FfmpegAudioSampleRateHz
import com.brirevik.spire.ffmpeg.FfmpegCommand
import com.brirevik.spire.ffmpeg.FfmpegInputFile
import com.brirevik.spire.ffmpeg.FfmpegLoop
import com.brirevik.spire.ffmpeg.FfmpegPreset
import com.brirevik.spire.ffmpeg.FfmpegTune
import com.brirevik.spire.ffmpeg.FfmpegVideoFramerate
import com.brirevik.spire.ffmpeg.PixelFormat
import com.brirevik.spire.ffmpeg.VideoBitrate
import com.brirevik.spire.ffmpeg.VideoCodec
import com.brirevik.spire.ffmpeg.VideoFilter
import java.io.File

/**
 * The command is fixed at construction; subclasses differ only in which FfmpegCommand parameters
 * they set.
 */
sealed class ConversionRequest(val config: FfmpegCommand) {

  /**
   * Re-encodes a single input at sampleRateHz with an optional bitrate; metadata is read from that
   * same input.
   */
  data class Audio(
    private val inputFile: File,
    private val outputFile: File,
    private val sampleRateHz: Float,
    private val bitRate: AudioBitrateOption?
  ) : ConversionRequest(
    FfmpegCommand(
        outputFile = outputFile,
        inputFiles = listOf(FfmpegInputFile(inputFile)),
        inputFileForMetadataExtraction = inputFile,
        audioBitrate = bitRate,
        audioSampleRateHz = FfmpegAudioSampleRateHz(sampleRateHz),
        conversionType = FfmpegCommand.ConversionType.AUDIO_ONLY
    )
  )

  /**
   * inputLoops pairs by position with inputFiles, so the audio gets no loop and the image gets
   * FfmpegLoop(1); with shortest set, output stops at the shorter input. All other settings are
   * fixed, such as AAC at 256k and 44100 Hz, and x264 at 5M and 15 fps.
   */
  data class SocialMediaVideo(
    private val inputAudioFile: File,
    private val inputImageFile: File,
    private val outputFile: File
  ) : ConversionRequest(
    FfmpegCommand(
        outputFile = outputFile,
        inputLoops = listOf(null, FfmpegLoop(1)),
        inputFiles = listOf(
            FfmpegInputFile(inputAudioFile),
            FfmpegInputFile(inputImageFile)),
        inputFileForMetadataExtraction = inputAudioFile,
        audioCodec = AudioCodecOption.AacCodec,
        audioBitrate = AudioBitrateOption.K(256),
        audioSampleRateHz = FfmpegAudioSampleRateHz(44100f),
        videoCodec = VideoCodec.X264Codec,
        videoBitrate = VideoBitrate.M(5),
        videoFramerate = FfmpegVideoFramerate(15),
        videoPixelFormat = PixelFormat.Yuv420pFormat,
        videoFilter = VideoFilter.EvenDimensionPadFilter,
        preset = FfmpegPreset.VeryFastPreset,
        tune = FfmpegTune.StillImageTune,
        videoCompressionRateEstimate = 0.1f,
        shortest = true,
        conversionType = FfmpegCommand.ConversionType.VIDEO
    )
  )
}
