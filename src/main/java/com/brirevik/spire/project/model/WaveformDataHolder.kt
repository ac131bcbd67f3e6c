/*
 * Exposes a mutable sample list and a change signal as a WaveformSource. The points property
 * returns that list itself, so edits to mutableWaveformData, or reassigning it, show through.
 */
package com.brirevik.spire.project.model

import io.reactivex.processors.BehaviorProcessor

class WaveformDataHolder(
    private val waveformUpdatedSignal: BehaviorProcessor<Unit>,
    var mutableWaveformData: MutableList<WaveformSample>
) : WaveformSource {
  override val points: List<WaveformSample>
    get() = mutableWaveformData

  override val changes: BehaviorProcessor<Unit>
    get() = waveformUpdatedSignal
}
