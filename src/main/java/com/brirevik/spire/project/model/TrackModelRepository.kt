/*
 * Builds track models for up to eight tracks from project metadata and local track changes. Each
 * metadata emission rebuilds the whole list and pushes it to the list stream and to one per-index
 * stream for every slot. Slots past the last track get empty Optionals. Local mute changes, and
 * debounced gain and pan changes, then patch one slot's current model by copying it. Only that
 * slot's stream changes; the list stream keeps the version built from metadata. Subscriptions
 * start in the constructor and end in dispose.
 */
package com.brirevik.spire.project.model

import com.brirevik.spire.common.extensions.skipEmpty
import com.brirevik.spire.common.utils.checkCondition
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.project.data.metadata.ProjectMetadata
import com.brirevik.spire.project.data.metadata.TrackMetadata
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.processors.BehaviorProcessor
import java.util.Optional
import java.util.concurrent.TimeUnit

class TrackModelRepository(
    projectMetadataStream: Flowable<ProjectMetadata>,
    localTrackChangesModel: TrackChangesModel
) : TrackModelSource, Disposable {
    private val trackModels: BehaviorProcessor<List<TrackModel>> =
        BehaviorProcessor.createDefault(emptyList())

    /**
     * Fixed at eight slots, which caps the track count and sets the index range 0 to 7 for
     * observeTrackModel, the local-change bindings and readTrackModel.
     */
    private val trackModelStreams: List<BehaviorProcessor<Optional<TrackModel>>> =
        List(8) { BehaviorProcessor.createDefault(Optional.empty()) }

    private val disposables: CompositeDisposable
    private companion object {
        private const val GAIN_AND_PAN_DEBOUNCE_MS = 500L
    }

    /**
     * Runs after the processors above are initialized, so a stream that emits as soon as it is
     * subscribed already finds them.
     */
    init {
        disposables = CompositeDisposable().apply {
            add(bindProjectMetadata(projectMetadataStream))
            for (i in 0 until 8) {
                add(bindMute(i, localTrackChangesModel))
                add(bindGainAndPan(i, localTrackChangesModel))
            }
        }
    }

    override fun observeTrackModels(): Flowable<List<TrackModel>> {
        return trackModels
    }

    override fun getTrackModels(): List<TrackModel> {
        // BehaviorProcessor may return null if it has been completed so normalize to empty list
        return trackModels.value ?: emptyList()
    }

    override fun observeTrackModel(index: Int): Flowable<Optional<TrackModel>> {
        // An index outside 0 to 7 throws IndexOutOfBoundsException rather than returning an empty
        // stream.
        return trackModelStreams[index]
    }

    /**
     * Subscriptions are disposed first so that no binding pushes into a stream after it completes;
     * the list processor itself is not completed here.
     */
    override fun dispose() {
        disposables.dispose()
        trackModelStreams.forEach { it.onComplete() }
    }

    override fun isDisposed(): Boolean {
        return disposables.isDisposed
    }

    private fun bindProjectMetadata(projectMetadataStream: Flowable<ProjectMetadata>): Disposable {
        return projectMetadataStream.subscribe { projectMetadata ->
            val numTracks = projectMetadata.tracks.size
            // Publishes only when checkCondition returns non-null for a count of at most eight
            // tracks. For example, with three tracks, slots 0 to 2 get the built models and slots
            // 3 to 7 get empty Optionals.
            if (checkCondition(numTracks <= trackModelStreams.size, "numTracks out of bounds") != null) {
                val trackModels = projectMetadata.tracks.map { buildTrackModel(it) }
                this.trackModels.onNext(trackModels)
                for (i in 0 until trackModelStreams.size) {
                    trackModelStreams[i].onNext(trackModels.getOrNull(i)?.let { Optional.of(it) } ?: Optional.empty())
                }
            }
        }
    }

    // Gain and pan changes are debounced on the main thread before they update the track model.
    private fun bindGainAndPan(
        index: Int,
        localTrackChangesModel: TrackChangesModel
    ): Disposable {
        // With edits at 0, 200 and 400 ms, only the 400 ms value is applied, at 900 ms on the main
        // thread. zerror is reached only when the slot has no model, because apply returns its
        // non-null receiver.
        return localTrackChangesModel.observeGainAndPan(index)
            .skipEmpty()
            .debounce(GAIN_AND_PAN_DEBOUNCE_MS, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe { newGainAndPan ->
                readTrackModel(index)?.apply {
                    val copy = copy(gain = newGainAndPan.gain, pan = newGainAndPan.pan)
                    trackModelStreams[index].onNext(Optional.of(copy))
                } ?: zerror("No track model for index $index found.")
            }
    }

    private fun bindMute(
        index: Int,
        localTrackChangesModel: TrackChangesModel
    ): Disposable {
        // Mute is not debounced, so every non-empty value updates the slot at once.
        return localTrackChangesModel.observeMute(index)
            .skipEmpty()
            .subscribe { newMuteValue ->
                readTrackModel(index)?.apply {
                    val copy = copy(muted = newMuteValue)
                    trackModelStreams[index].onNext(Optional.of(copy))
                } ?: zerror("No track model for index $index found.")
            }
    }

    private fun buildTrackModel(metadata: TrackMetadata) = TrackModel(
        id = metadata.id,
        gain = metadata.gain,
        pan = metadata.pan,
        muted = metadata.muted,
        stereoized = metadata.stereoized,
        colorIndex = metadata.colorIndex,
        trackIconType = metadata.trackIconType,
        clips = metadata.activeClips.map {
            ClipModel(
                id = it.id,
                fileName = it.fileName,
                fileDurationFrames = it.fileDurationFrames,
                startFrameInFile = it.startFrameInFile,
                startFrameInTimeline = it.startFrameInTimeline,
                endFrameInFile = it.endFrameInFile
            )
        },
        hasWetClips = metadata.hasWetClips
    )

    /**
     * Returns null when the index is outside the slot list, when the processor holds no value (as
     * after completion), or when the slot holds an empty Optional, for example before the first
     * metadata emission.
     */
    private fun readTrackModel(index: Int): TrackModel? {
        val trackModelProcessor = trackModelStreams.getOrNull(index) ?: run {
            zerror("Unable to optimistically set the steroize value.")
            return null
        }
        val trackModelOptional = trackModelProcessor.value ?: run {
            zerror("Unable to get the track model from the processor.")
            return null
        }
        return trackModelOptional.map { it }.orElse(null)
    }
}
