/*
 * Provides the state of an empty project: the fixed id "empty-project", an empty name, zero
 * duration, metronome off, tempo 120, the default time signature, zero tracks and track groups,
 * and no notes. Most fields are observable values that start at these defaults. The two signals
 * emit nothing until something pushes into them. Both dates are taken when the object is
 * constructed. Track models come from EmptyTrackModelSource, which never yields a track.
 */
package com.brirevik.spire.project.model

import com.brirevik.spire.h.rx.BehaviorValue
import com.brirevik.spire.project.data.metadata.TimeSignature
import com.brirevik.spire.timeline.TimelineDefaults
import io.reactivex.Flowable
import io.reactivex.processors.PublishProcessor
import java.util.Date
import java.util.Optional

class ProjectState : ProjectState2 {

    override val id: String = "empty-project"
    override val name = BehaviorValue("")
    override val creationDate: Date = Date()
    override val modifiedDate: Date = Date()
    override val durationSeconds = BehaviorValue(0F)
    override val isMetronomeOn = BehaviorValue(false)
    override val timeSignature = BehaviorValue<TimeSignature>(TimelineDefaults.defaultTimeSignature)
    override val tempo = BehaviorValue(120)
    override val trackCount = BehaviorValue(0)
    override val numTrackGroups = BehaviorValue(0)
    override val playheadResetSignal: PublishProcessor<Unit> = PublishProcessor.create()
    override val saveSignal: PublishProcessor<Unit> = PublishProcessor.create()
    override val notes = BehaviorValue<Optional<ProjectNotesModel>>(Optional.empty())

    override val trackStateStore: TrackStateStore = TrackStateStore()

    override val playheadState: EmptyTrackModelSource = EmptyTrackModelSource()

    override val visualizationModel = BehaviorValue(ProjectVisualizationModel.empty())

    /**
     * Each observe call returns a new processor that no other code holds, so its subscribers
     * receive no items and never complete; getTrackModels always returns an empty list.
     */
    class EmptyTrackModelSource : TrackModelSource {
        override fun observeTrackModels(): Flowable<List<TrackModel>> {
            return PublishProcessor.create<List<TrackModel>>()
        }

        override fun getTrackModels(): List<TrackModel> {
            return listOf()
        }

        override fun observeTrackModel(index: Int): Flowable<Optional<TrackModel>> {
            return PublishProcessor.create<Optional<TrackModel>>()
        }
    }
}
