/*
 * Supplies ffmpeg's loop flag with a repeat count, comparing and hashing by that count alone, so
 * loops with equal counts are equal arguments.
 */
package com.brirevik.spire.ffmpeg

/**
 * Number of times to loop the given input file
 */
class FfmpegLoop(private val count: Int) : FfmpegArgument {
    /**
     * Converted to text once at construction, since argument lists hold strings.
     */
    override val value: String = count.toString()

    override val flag: String = "-loop"

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other is FfmpegLoop -> count == other.count
            else -> false
        }
    }

    override fun hashCode(): Int {
        return count.hashCode()
    }

    override fun toString(): String {
        return "FfmpegLoop(value=$count)"
    }
}
