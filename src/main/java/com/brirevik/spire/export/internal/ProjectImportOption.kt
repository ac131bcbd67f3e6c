/*
 * Models the steps of a share or export as a sealed hierarchy, each step carrying a channel layout
 * and an enabled flag. Steps without their own values use Surround and disabled, and only Bounce
 * passes enabled = true. ChannelLayout answers whether a given channel count fits it.
 */
package com.brirevik.spire.export.internal

import com.brirevik.spire.common.extensions.exhaustive
import com.brirevik.spire.remote.AudioFormat
import com.brirevik.spire.remote.BounceType

sealed class ShareStep(val channelLayout: ChannelLayout = ChannelLayout.Surround,
                                          val enabled: Boolean = false) {
    sealed class ChannelLayout {
        object Mono : ChannelLayout()
        object Stereo : ChannelLayout()
        object Surround : ChannelLayout()

        /**
         * Each layout accepts a different count: Mono accepts only 0, Stereo only 1, and Surround
         * any count of 1 or more, so a count of 2 passes only Surround.
         */
        fun supportsChannelCount(channelCount: Int) = when (this) {
            ChannelLayout.Mono -> channelCount == 0
            ChannelLayout.Stereo -> channelCount == 1
            ChannelLayout.Surround -> channelCount >= 1
        }.also { it.exhaustive() }
    }

    class MakeProjectFromAudioFile protected constructor() :
            ShareStep() {
        var fromCombinedTracks = false
            protected set

        /**
         * Equality and hash depend only on fromCombinedTracks, so two instances with the same flag
         * are equal and share hash 0 or 1.
         */
        override fun equals(other: Any?): Boolean {
            return this === other || (other is MakeProjectFromAudioFile && fromCombinedTracks == other.fromCombinedTracks)
        }

        override fun hashCode(): Int {
            return if (fromCombinedTracks) 1 else 0
        }

        override fun toString(): String {
            return "MakeProjectFromAudioFile(fromCombinedTracks=$fromCombinedTracks)"
        }
    }

    object WriteMetadata : ShareStep(channelLayout = ChannelLayout.Mono)
    object Compress : ShareStep(channelLayout = ChannelLayout.Stereo)
    object Video : ShareStep(channelLayout = ChannelLayout.Stereo)
    object MakeSpireFile : ShareStep(channelLayout = ChannelLayout.Stereo)
    object Transfer : ShareStep()
    object Zip : ShareStep()
    /**
     * Defaults to a WAV mixdown, and as a data class it compares by bounceType and bounceFileType.
     */
    data class Bounce(val bounceType: BounceType = BounceType.MIXDOWN, val bounceFileType: AudioFormat = AudioFormat.WAV)
        : ShareStep(channelLayout = ChannelLayout.Mono, enabled = true)

    sealed class SelectionOption {
        object NoSelection : SelectionOption()
    }
}
