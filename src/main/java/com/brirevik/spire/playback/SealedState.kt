/*
 * Three fixed states, Empty, Loading and Ready, as singleton objects.
 */
package com.brirevik.spire.playback

sealed class SealedState {
    object Empty : SealedState()
    object Loading : SealedState()
    object Ready : SealedState()
}
