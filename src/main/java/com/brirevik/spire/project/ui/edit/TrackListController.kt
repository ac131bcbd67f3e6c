package com.brirevik.spire.project.ui.edit

import com.brirevik.spire.common.extensions.getOrNull
import com.brirevik.spire.project.manager.MultitrackEditor
import com.brirevik.spire.project.model.EditAction
import com.brirevik.spire.project.model.ProjectState2
import com.brirevik.spire.project.model.RecordingWaveformAccumulator
import com.brirevik.spire.project.model.TrackColorProvider
import com.brirevik.spire.project.model.TrackModel
import com.brirevik.spire.project.model.TrackingViewModel
import com.brirevik.spire.project.model.WaveformCache
import com.brirevik.spire.project.model.WaveformHistoryPair
import com.brirevik.spire.factory.RecordingWaveformPresenter
import com.brirevik.spire.playback.RecordingStateProvider
import com.brirevik.spire.project.ui.VisibleTimelineRegion
import com.brirevik.spire.h.rx.ObservableValue
import com.brirevik.spire.h.rx.ReadableValue
import com.brirevik.spire.remote.data.ArmedTrack
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.Optional

/**
 * Maps raw observables to the data displayed for each track in the View
 */
class TrackListController(
        ///////////////////////////////////////////////////////////////////////
        // Top level models expected as inputs
        ///////////////////////////////////////////////////////////////////////

        private val projectModel: ProjectState2,
        private val audioEngineState: RecordingStateProvider,
        private val waveformDataCache: WaveformCache,
        private val recordingWaveformDataAccumulator: RecordingWaveformAccumulator,
        private val trackColorModel: TrackColorProvider,
        private val projectOperationTracker: MultitrackEditor,
        private val projectUIModel: TrackingViewModel,
        private val timelineDuration: ReadableValue<Float>,
        private val visibleTimelineRegion: ReadableValue<VisibleTimelineRegion>,
        private val uiEditingMode: ReadableValue<Optional<EditAction>>

) : Disposable {

    /**
     * Rebuilds the whole item list whenever any of the four inputs emits. It starts as an empty
     * list until the first combined value arrives.
     */
    private fun createTrackItemsStream(): ObservableValue<List<TrackItem>> {

        //we want to update on any of the below changing, so combine (on the main thread: the presenters' frame loops need its looper)
        val placeholderTrackInputCount = audioEngineState.availableInputs.map { it.size }.observeOn(AndroidSchedulers.mainThread())
        val trackModels = projectModel.playheadState.observeTrackModels().observeOn(AndroidSchedulers.mainThread())
        val armedTracks = audioEngineState.armedTracks.flowable.distinctUntilChanged().observeOn(AndroidSchedulers.mainThread())
        val optionalTracks = audioEngineState.optionalTrackStates.flowable.distinctUntilChanged().observeOn(AndroidSchedulers.mainThread())

        val trackItemsObservable = Flowable.combineLatest(
                trackModels,
                armedTracks,
                placeholderTrackInputCount,
                optionalTracks,
                { trackModelList: List<TrackModel>,
                  armedTracks: List<ArmedTrack>,
                  numAvailableInputs: Int,
                  selectedTracksInEditingMode: Optional<List<Boolean>> ->
                    buildTrackItems(
                            trackModelList,
                            armedTracks,
                            numAvailableInputs,
                            selectedTracksInEditingMode)
                }
        )

        //just be a good boy and give a reasonable default value.
        return ObservableValue(emptyList(), trackItemsObservable)
    }

    // A sealed class representing the keys used in our map to store the presenters.
    // Storing the presenters by trackID allows the track items to maintain their position
    // in the map after the tracks have changed.
    sealed class TrackKey {

        // Used for tracks that exist on disk
        class ExistingTrackKey(private val trackId: String) : TrackKey() {
            /**
             * Equality uses only the id, so a key built fresh on each update finds the presenter
             * stored under an earlier one.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is ExistingTrackKey) return false

                if (trackId != other.trackId) return false

                return true
            }

            override fun hashCode(): Int {
                return trackId.hashCode()
            }

            override fun toString(): String {
                return "ExistingTrackKey(trackId=$trackId)"
            }

        }

        // We must use the actual track index in the case that the track does not exist on disk,
        // otherwise it could be colliding existing tracks
        class NonExistentTrackKey(private val trackIndex: Int) : TrackKey() {
            /**
             * Equality uses only the index, so the placeholder at an index maps to the same
             * presenter across updates.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is NonExistentTrackKey) return false

                if (trackIndex != other.trackIndex) return false

                return true
            }

            override fun hashCode(): Int {
                return trackIndex
            }

            override fun toString(): String {
                return "NonExistentTrackKey(trackIndex=$trackIndex)"
            }
        }

    }

    /**
     * Returns the item with the key its presenter is stored under. Tracks with a model are keyed
     * by id, placeholders by index.
     */
    private fun createTrackItemFor(
                trackModel: TrackModel?,
                trackIndex: Int,
                armedTracks: List<ArmedTrack>,
                optionalTracks: Optional<List<Boolean>>
    ) : Pair<TrackKey, TrackItem> {

        //src index is for fetching the audio input used for the track
        val srcIndex = armedTracks.find { it.trackIndex == trackIndex }?.inputChannel

        //check if the track is muted
        val isMuted = trackModel?.muted ?: false

        // Tracks beyond the muted list, such as placeholders, read as not muted.
        val mutedObservable = trackMuteStreams.map { it.getOrElse(trackIndex) { false } }
        val mutedObservableValue = ObservableValue(isMuted, mutedObservable)

        // False when the Optional is empty or the index is past the end of the list.
        val isTrackOptional = optionalTracks.getOrNull()?.getOrElse(trackIndex) { false } ?: false

        //get or create the track holder for this track
        val trackHolder = getOrCreateTrackHolder(
                trackIndex,
                trackModel,
                srcIndex,
                isMuted,
                isTrackOptional
        )

        //create the track item
        val item = TrackEditState(
                trackModel,
                trackIndex,
                trackColorModel,
                trackHolder,
                audioEngineState,
                mutedObservableValue, // Muted values shared observable
                uiEditingMode,
                visibleTimelineRegion
        )

        val key = if (trackModel != null) {
            TrackKey.ExistingTrackKey(trackModel.id)
        } else {
            TrackKey.NonExistentTrackKey(trackIndex)
        }

        return Pair(key, item)

    }

    /**
     * Builds a list of 'placeholder' TrackItems for a set of tracks that do not yet exist.
     *
     * For a project with n tracks and m available inputs, track indices [0..n-1] will map to
     * existing tracks, indices [n..n+m-1] will map to tracks that do not exist but are available
     * for recording, up to a total of 8 tracks.
     */
    private fun createPlaceholderItems(startIndex: Int, placeholderTrackInputCount: Int, armedTracks: List<ArmedTrack>, optionalTracks: Optional<List<Boolean>>) : List<Pair<TrackKey, TrackItem>> {

        // Placeholders stop at index 8 in total. With 3 tracks and 4 inputs they are indices 3 to
        // 6. With 6 tracks and 4 inputs, only 6 and 7.
        val endIndex = minOf(
                8,
                startIndex + placeholderTrackInputCount
        )

        return (startIndex until endIndex)
                .map { index ->
                    createTrackItemFor(null, index, armedTracks, optionalTracks)
                }

    }

    /**
     * Called on every combined emission. It also replaces trackHolders and disposes presenters
     * that are no longer used.
     */
    private fun buildTrackItems( // Runs inside of combineLatest
            trackModels: List<TrackModel>,
            armedTracks: List<ArmedTrack>,
            placeholderTrackInputCount: Int,
            optionalTracks: Optional<List<Boolean>>
    ): List<TrackItem> {

        // Existing tracks take indices 0 to n-1 in list order.
        val existingTrackItems = trackModels.mapIndexed { trackIndex, trackModel ->
            createTrackItemFor(trackModel, trackIndex, armedTracks, optionalTracks)
        }

        // Placeholders continue numbering right after the last existing track.
        val placeholderItems = createPlaceholderItems(trackModels.size, placeholderTrackInputCount, armedTracks, optionalTracks)

        val allItems = existingTrackItems + placeholderItems

        //map of all our trackHolders for the tracks we were able to reuse
        val reusedTrackHolders = allItems.map {
            // If two items share a key, toMap keeps the later one.
            Pair(it.first, it.second.waveformViewModel)
        }.toMap()

        //dispose track holders that are no longer being used.
        trackHolders.forEach {
            // A presenter survives if it is a value in the new map under any key. For example, a
            // placeholder presenter adopted by a newly saved track is kept.
            if(!reusedTrackHolders.containsValue(it.value)) {
                it.value.dispose()
            }
        }

        // Replaced only after disposal, so the old map is still used to find presenters that were
        // dropped.
        trackHolders = reusedTrackHolders

        return allItems.map {
            it.second
        }
    }

    /**
     * Retrieves or creates a RecordingWaveformPresenter that correspondes to the given input
     * parameters.
     */
    private fun getOrCreateTrackHolder(
            trackIndex: Int,
            trackModel: TrackModel?,
            armedInput: Int?,
            muted: Boolean,
            selected: Boolean): RecordingWaveformPresenter {

        val presenter = if (trackModel != null) {
            // For existing track, look for the presenter by the trackID
            getExistingOrNewHolder(trackIndex, trackModel.id, muted, selected, armedInput)
        } else {
            // For non existing tracks, look for the presenter by the track index
            createHolder(trackIndex, muted, selected, armedInput)
        }

        // Update the holder's selection data
        //track model will already be assigned
        presenter.setArmedInput(armedInput)
        // Reused presenters carry values from an earlier update, so the current ones are always
        // applied.
        presenter.setSelected(selected)
        presenter.setMuted(muted)

        return presenter
    }

    private fun getExistingOrNewHolder(
            trackIndex: Int,
            trackId: String,
            muted: Boolean,
            selected: Boolean,
            armedInput: Int?): RecordingWaveformPresenter {

        // Check if we already have a presenter for this id:

        // We need to check and see if a presenter that is now being used for a different trackID
        // is already using the current index. If that is the case, it cannot be safely used for
        // this trackID's presenter since it represents data for a track that could no longer
        // exist. The placeholder presenter is keyed by the track index so we can use it
        // to check that.
        val nonExistentTrackPresenter = trackHolders[TrackKey.NonExistentTrackKey(trackIndex)]

        // A presenter for this exact id takes priority over everything else.
        val existingTrackPresenter = trackHolders[TrackKey.ExistingTrackKey(trackId)]

        //check to see if we have calculated waveform history previously
        val waveformHistory = waveformDataCache.getWaveform(trackId)

        // A placeholder presenter at this index is adopted only when no waveform history is cached
        // for the id. Once history is cached, a new presenter is built from it instead.
        val cachedPresenter = if (existingTrackPresenter != null) {
            // We have seen this track's presenter before, re use it
            existingTrackPresenter
        } else if (waveformHistory == null && nonExistentTrackPresenter != null) {
            // We don't know about this exact track, but we do have a non existent track holder
            // we can use that is being used for the same index so lets use that
            nonExistentTrackPresenter
        } else {
            // We don't know about this track or the reused presenter as it could be stale so we will
            // create a new presenter for the track
            RecordingWaveformPresenter(
                    waveformHistory ?: WaveformHistoryPair(),
                    audioEngineState,
                    projectOperationTracker,
                    recordingWaveformDataAccumulator.accumulatedWaveformModels,
                    muted,
                    selected,
                    armedInput,
                    projectUIModel,
                    timelineDuration,
                    visibleTimelineRegion,
                    uiEditingMode
            )
        }

        // Caching the presenter's history means later lookups for this id find it, which stops
        // them adopting a placeholder presenter at the same index.
        if (waveformHistory == null) {
            // We have no track history so put the initial history for the current track in the
            // cache
            waveformDataCache.putWaveform(trackId, cachedPresenter.waveformHistoryPair)
        }

        return cachedPresenter
    }

    private fun createHolder(
            trackIndex: Int,
            muted: Boolean,
            selected: Boolean,
            armedInput: Int?): RecordingWaveformPresenter {

        // Reuse the presenter already keyed at this track index, or create a fresh one.
        val nonExistentTrackPresenter =
                trackHolders[TrackKey.NonExistentTrackKey(trackIndex)]

        // Placeholders are keyed by index, so the presenter at an index is reused whatever track
        // later occupies it.
        return nonExistentTrackPresenter ?: RecordingWaveformPresenter(
                WaveformHistoryPair(),
                audioEngineState,
                projectOperationTracker,
                recordingWaveformDataAccumulator.accumulatedWaveformModels,
                muted,
                selected,
                armedInput,
                projectUIModel,
                timelineDuration,
                visibleTimelineRegion,
                uiEditingMode)
    }

    ///////////////////////////////////////////////////////////////////////
    // Observables
    ///////////////////////////////////////////////////////////////////////

    /** Maps to the muted status from each track. */
    private val trackMuteStreams = projectModel.playheadState.observeTrackModels().map {
        // Muted flags in track-list order, indexed like the items.
        it.map(TrackModel::muted)
    }

    /** Presenters keyed by track, reused across track list updates. **/
    private var trackHolders: Map<TrackKey, RecordingWaveformPresenter> = mapOf()

    ///
    /// Public streams
    ///

    /** TrackItems contain all the data for the track associated with the index
    */
    val trackItems: ReadableValue<List<TrackItem>> = createTrackItemsStream()

    /**
     * Disposes only the presenters from the latest build. Earlier ones were disposed when they
     * were dropped.
     */
    override fun dispose() {
        trackHolders.values.forEach {
            it.dispose()
        }
    }

    /**
     * True only when every presenter returns true from isDisposed(). With no presenters this is true.
     */
    override fun isDisposed(): Boolean =
            trackHolders.values.all { it.isDisposed() }
}
