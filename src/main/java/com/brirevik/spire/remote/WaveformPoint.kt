/*
 * Pairs one waveform level with its position index in the waveform.
 */
package com.brirevik.spire.remote

data class WaveformPoint(val level: Float, val indexInWaveform: Int)
