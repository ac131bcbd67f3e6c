/*
 * Normalizes beat counts and converts BPM to seconds per beat.
 */
package com.brirevik.spire.control

object TempoCalculator {

    fun normalizeBeats(beats: Int): Int {
        // Any value of 1 or less becomes 4.
        return if (beats <= 1) 4 else beats
    }

    fun computeTempo(tempo: Int, timeSignedDenominator: Int): Float {
        // Example: 120 BPM with denominator 4 gives 0.5 s, and with denominator 8 gives 0.25 s.
        return 60f / tempo * (4f / timeSignedDenominator.toFloat())
    }
}
