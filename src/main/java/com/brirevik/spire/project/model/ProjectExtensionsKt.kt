package com.brirevik.spire.project.model

import com.brirevik.spire.remote.TransportState
import com.brirevik.spire.playback.RecordingStateProvider
import io.reactivex.Flowable
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxkotlin.combineLatest

/**
 * While recording a new take, correctly project the duration of the whole song: the larger of the
 * existing song's duration and the playhead position of the take being recorded.
 */
fun ProjectState2.getRealtimeProjectDuration(audioEngineState: RecordingStateProvider): Flowable<Float> {
  // Emits the playhead only while the transport is RECORDING; other transport states are dropped.
  val durationOfCurrentTake = Flowables.combineLatest(audioEngineState.playheadSeconds2.flowable, audioEngineState.transportState2.flowable)
      .filter { (_, transport) -> transport == TransportState.RECORDING }
      .map { (playhead, _) -> playhead }

  // Waits for both streams; e.g. a take at 95.0 s over a 90.0 s song yields 95.0.
  val totalDuration = durationOfCurrentTake.combineLatest(durationSeconds.flowable)
      .map { (newTake, existingSongDuration) -> Math.max(newTake, existingSongDuration) }

  // Merging in the plain duration lets the stored value through even when nothing is recording.
  return Flowable.merge(totalDuration, durationSeconds.flowable)
}
fun ProjectState2.toSimpleProjectModel(): ProjectSummary {
  return ProjectSummary(
      name = name.value,
      id = id,
      modified = modifiedDate,
      created = creationDate,
      trackCount = trackCount.value,
      trackGroupCount = numTrackGroups.value,
      durationSeconds  = durationSeconds.value.toFloat())
}
