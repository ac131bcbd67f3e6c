/*
 * True only for PLAYING; TransportStateHolder maps it onto isPlaying.
 */
package com.brirevik.spire.playback

import com.brirevik.spire.remote.TransportState

internal object PlayingPredicate : (TransportState) -> Boolean {

    override fun invoke(it: TransportState): Boolean {
        return it == TransportState.PLAYING
    }
}
