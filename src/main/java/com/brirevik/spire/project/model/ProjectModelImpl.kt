/*
 * Holds one project's state as observable values fed by a metadata stream. Each metadata emission
 * goes through updateMetadata, which copies the fields into the BehaviorValues, signals a playhead
 * reset when the per-track clip lists change, rebuilds the visualization model and then fires
 * saveSignal. The constructor subscribes to the stream and registers the watcher with the
 * subscription handler; dispose undoes both, disposes the track model repository and completes
 * both signal processors.
 */
package com.brirevik.spire.project.model

import com.brirevik.spire.timeline.TimelineDefaults
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.project.data.metadata.ClipMetadata
import com.brirevik.spire.project.data.metadata.ProjectMetadata
import com.brirevik.spire.project.data.metadata.TimeSignature
import com.brirevik.spire.project.data.metadata.TrackMetadata
import com.brirevik.spire.project.manager.ProjectMetadataWatcher
import com.brirevik.spire.project.nativewrapper.TrackColorProvider
import com.brirevik.spire.remote.SpireSubscriptionHandler
import com.brirevik.spire.h.rx.BehaviorValue
import com.brirevik.spire.h.rx.ReadableValue
import com.squareup.moshi.Moshi
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.processors.PublishProcessor
import java.util.Date
import java.util.Optional

class ProjectModelImpl(
    override val id: String,
    projectMetadataStream: Flowable<ProjectMetadata>,
    private val projectUpdateBroadcaster: ProjectMetadataWatcher,
    private val spireSubscriptionHandler: SpireSubscriptionHandler,
    private val moshi: Moshi,
    private val armingAndColorUtils: TrackColorProvider
) : ProjectState2, Disposable {
    /**
     * Per-track active clip lists from the previous update; null until the first update, so the
     * first metadata never triggers a playhead reset.
     */
    private var previousClipLists: List<List<ClipMetadata>>? = null

    override val name: BehaviorValue<String> = BehaviorValue("")
    override var creationDate = Date()
    override var modifiedDate = Date()
    override val trackCount: BehaviorValue<Int> = BehaviorValue(0)
    override val numTrackGroups: BehaviorValue<Int> = BehaviorValue(0)
    private val masterVolume = BehaviorValue(0.0f)
    /**
     * durationSeconds is a read-only view of masterVolume, which updateMetadata fills from
     * metadata.duration.
     */
    override val durationSeconds: ReadableValue<Float> = masterVolume
    override val trackStateStore = TrackStateStore()
    override val isMetronomeOn: BehaviorValue<Boolean> = BehaviorValue(false)
    override val timeSignature: BehaviorValue<TimeSignature> = BehaviorValue(TimelineDefaults.defaultTimeSignature)
    override val tempo: BehaviorValue<Int> = BehaviorValue(120)
    override val notes = BehaviorValue<Optional<ProjectNotesModel>>(Optional.empty())


    override val playheadState: TrackModelRepository = TrackModelRepository(projectMetadataStream, trackStateStore)
    override val playheadResetSignal = PublishProcessor.create<Unit>()

    override val visualizationModel: BehaviorValue<ProjectVisualizationModel> = BehaviorValue(ProjectVisualizationModel.empty())

    override val saveSignal = PublishProcessor.create<Unit>()

    private val metadataSubscription: Disposable

    init {
        metadataSubscription = projectMetadataStream.subscribe {
            updateMetadata(it)
        }
        spireSubscriptionHandler.addObserver(projectUpdateBroadcaster)
    }

    private fun updateMetadata(metadata: ProjectMetadata) {
        this.name.value = metadata.name
        this.creationDate = metadata.created
        this.modifiedDate = metadata.modified
        this.trackCount.value = metadata.numTracks
        this.numTrackGroups.value = metadata.numTrackGroups
        this.masterVolume.value = metadata.duration
        this.isMetronomeOn.value = metadata.metronomeOn
        this.timeSignature.value = metadata.timeSignature
        this.tempo.value = metadata.tempo


        // A missing notes entry becomes Optional.empty rather than a null value.
        this.notes.value = Optional.ofNullable(
                metadata.notes?.let { ProjectNotesModel(it.fileName) }
        )


        val currentClipLists = extract(metadata.tracks)
        // a changed clip layout resets the playhead
        if (previousClipLists != null && previousClipLists != currentClipLists) {
            // Example: tracks going from [[a],[b]] to [[a],[]] make the outer lists unequal, so
            // observers get one reset; an identical layout sends nothing.
            playheadResetSignal.onNext(Unit)
        }

        var newVisualizationModel = ProjectVisualizationModel.create(metadata, moshi, armingAndColorUtils)
        // When create returns null, an empty model is published instead, so visualizationModel
        // keeps holding a usable value.
        if (newVisualizationModel == null) {
            zerror("Failed to create visualization model. Using an empty one instead.")
            newVisualizationModel = ProjectVisualizationModel.empty()
        }
        visualizationModel.value = newVisualizationModel


        // Stored only after the comparison above, so the next update is checked against this one.
        previousClipLists = currentClipLists
        // Fires after every metadata update, the first one included.
        saveSignal.onNext(Unit)
    }

    override fun isDisposed(): Boolean {
        return metadataSubscription.isDisposed
    }

    override fun dispose() {
        // isDisposed follows metadataSubscription, so a second dispose call returns here instead
        // of removing the observer or completing the processors again.
        if (isDisposed) {
            return
        }

        metadataSubscription.dispose()
        spireSubscriptionHandler.removeObserver(this.projectUpdateBroadcaster)
        playheadState.dispose()
        playheadResetSignal.onComplete()
        saveSignal.onComplete()
    }

    private companion object {
        fun extract(trackMetadataList: List<TrackMetadata>): List<List<ClipMetadata>> {
            // Keeps track order, so reordering tracks that hold the same clips also counts as a
            // change.
            return trackMetadataList.map { metadata -> metadata.activeClips }.toList()
        }
    }
}
