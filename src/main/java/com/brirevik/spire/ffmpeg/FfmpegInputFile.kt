package com.brirevik.spire.ffmpeg

import java.io.File

/**
 * Input media file to Ffmpeg operation.
 */
data class FfmpegInputFile(
    private val file: File
) : FfmpegArgument {

    override val flag: String = "-i"

    /**
     * The path is taken once, at construction; value always returns this string.
     */
    private val path: String = file.path

    override val value: String
        get() = path
}
