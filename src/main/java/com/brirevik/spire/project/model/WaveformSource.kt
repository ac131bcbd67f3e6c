/*
 * Read side of a waveform: its samples and a stream signalling changes.
 */
package com.brirevik.spire.project.model

import io.reactivex.Flowable

interface WaveformSource {
    val points: List<WaveformSample>
    val changes: Flowable<Unit>
}
