/*
 * Immutable value pairing paste-mode UI data with normalized start and end positions for the
 * copied-waveform animation.
 */
package com.brirevik.spire.project.ui.edit

data class PasteModeUiAnimationData(
        val pasteModeUiData: PasteModeUiData,
        val copiedWaveformAnimationStartPositionNormalized: Float,
        val copiedWaveformAnimationEndPositionNormalized: Float
)
