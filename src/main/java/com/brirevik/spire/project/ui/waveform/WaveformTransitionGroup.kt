/*
 * Bundles the transition data for several waveforms with one duration.
 */
package com.brirevik.spire.project.ui.waveform

data class WaveformTransitionGroup(val transitions: List<WaveformTransitionData>, val duration: Float)
