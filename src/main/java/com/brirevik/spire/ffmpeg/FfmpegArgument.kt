package com.brirevik.spire.ffmpeg

/**
 * A command-line argument for Ffmpeg
 */
interface FfmpegArgument {

    val flag: String

    val value: String

    // Append the flag and then the value to the list
    fun addArguments(list: MutableList<String>) {
        // The flag must come before its value, as ffmpeg reads them in pairs on the command line.
        list.add(flag)
        list.add(value)
    }
}
