/*
 * Fixed tempo bounds and the time-signature choices for the timeline, with 4/4 as the default.
 */
package com.brirevik.spire.timeline

import com.brirevik.spire.project.data.metadata.TimeSignature

object TimelineDefaults {

    private val timeSigOneQuarter = TimeSignature(1, 4)
    private val timeSigThreeQuarter = TimeSignature(3, 4)
    private val timeSigFourQuarter = TimeSignature(4, 4)
    private val timeSigSixEighth = TimeSignature(6, 8)

    /**
     * The range is inclusive at both ends, so 40 and 200 are both valid.
     */
    val tempoRange: IntRange = 40..200

    val defaultTimeSignature = timeSigFourQuarter
    /**
     * The default sits at index 0 because the list is built from it.
     */
    val timeSignatures = listOf(defaultTimeSignature, timeSigThreeQuarter, timeSigSixEighth, timeSigOneQuarter)
}
