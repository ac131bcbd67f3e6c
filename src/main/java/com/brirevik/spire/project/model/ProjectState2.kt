/*
 * Describes one project's readable state. Its identity and dates are plain values. Name, tempo,
 * duration, track counts, time signature, notes, metronome and visualization are observable
 * values. There are also two Unit signal streams. Notes is an Optional, so an empty value means
 * the project has no notes model.
 */
package com.brirevik.spire.project.model

import com.brirevik.spire.project.data.metadata.TimeSignature
import com.brirevik.spire.h.rx.ReadableValue
import io.reactivex.Flowable
import java.util.Date
import java.util.Optional

interface ProjectState2 {
  val id: String
  val name: ReadableValue<String>
  val trackStateStore: TrackStateStore
  val playheadState: TrackModelSource
  val tempo: ReadableValue<Int>

  val durationSeconds: ReadableValue<Float>
  val numTrackGroups: ReadableValue<Int>
  val trackCount: ReadableValue<Int>

  val timeSignature: ReadableValue<TimeSignature>

  val notes: ReadableValue<Optional<ProjectNotesModel>>

  val modifiedDate: Date
  val creationDate: Date
  val isMetronomeOn: ReadableValue<Boolean>

  val playheadResetSignal: Flowable<Unit>
  val saveSignal: Flowable<Unit>
  val visualizationModel: ReadableValue<ProjectVisualizationModel>
}
