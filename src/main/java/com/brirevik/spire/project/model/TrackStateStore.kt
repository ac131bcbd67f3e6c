/*
 * Keeps armed flags and gain/pan pairs for eight fixed slots, indices 0 to 7, each held in a
 * BehaviorProcessor. The setters push new values, and observers get the latest value as soon as
 * they subscribe. Every slot starts as Optional.empty until it is first set.
 */
package com.brirevik.spire.project.model

import com.brirevik.spire.common.utils.zerror
import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor
import java.util.Optional

class TrackStateStore : TrackChangesModel {
  private val armedStates: List<BehaviorProcessor<Optional<Boolean>>>
  private val trackPositions: List<BehaviorProcessor<Optional<TrackChangesModel.GainAndPan>>>

  init {
    val muted = mutableListOf<BehaviorProcessor<Optional<Boolean>>>();
    val pan = mutableListOf<BehaviorProcessor<Optional<TrackChangesModel.GainAndPan>>>()

    (0..7).forEach {
      muted.add(it, BehaviorProcessor.createDefault(Optional.empty()))
      pan.add(it, BehaviorProcessor.createDefault(Optional.empty()))
    }

    armedStates = muted
    trackPositions = pan
  }

  /**
   * Indexes the list directly, so an index outside 0..7 throws IndexOutOfBoundsException instead
   * of reaching zerror. This stream emits the values that setTrackArmed pushes.
   */
  override fun observeMute(index: Int): Flowable<Optional<Boolean>> {
    return armedStates[index]
  }

  override fun observeGainAndPan(index: Int): Flowable<Optional<TrackChangesModel.GainAndPan>> {
    return trackPositions[index]
  }

  fun setTrackPosition(trackIndex: Int, gain: Float, pan: Float) {
    // For an out-of-range index such as 8 or -1, getOrNull gives null, so onNext is skipped and
    // zerror runs instead of an exception being thrown.
    trackPositions.getOrNull(trackIndex)?.onNext(
        Optional.of(TrackChangesModel.GainAndPan(gain = gain, pan = pan))
    ) ?: zerror("No track found at index $trackIndex")
  }

  fun setTrackArmed(trackIndex: Int, enabled: Boolean) {
    armedStates.getOrNull(trackIndex)?.onNext(Optional.of(enabled)) ?: zerror("No track found at index $trackIndex")
  }
}
