/*
 * Turns a project visualization model, per-track enabled flags and armed tracks into one color bar
 * state per track, exposed both as a ReadableValue and as LiveData. Each input is a ReadableValue,
 * and their streams meet in combineLatest. Every combination is rebuilt by buildTrackStates, and
 * toProperty is seeded with the same function applied to the current values so a value exists
 * before any emission. The same project stream also yields hasRegions and a playhead timeline
 * spanning the whole project. Track colors come from a resource palette read once at construction.
 */
package com.brirevik.spire.project.ui.trackcolorbars

import android.content.Context
import androidx.lifecycle.LiveDataReactiveStreams
import com.brirevik.spire.R
import com.brirevik.spire.common.extensions.toProperty
import com.brirevik.spire.h.rx.ObservableValue
import com.brirevik.spire.h.rx.ReadableValue
import com.brirevik.spire.project.model.ProjectVisualizationModel
import com.brirevik.spire.project.ui.VisibleTimelineRegion
import com.brirevik.spire.project.ui.playhead.TimelineModel
import com.brirevik.spire.project.ui.trackcolorbars.TrackColorBarsProvider.TrackColorBarState
import com.brirevik.spire.remote.data.ArmedTrack
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.Flowables
import kotlin.math.max

/**
 * By default, the enabled flags are recomputed as all true from the project's trackCount on every
 * project emission, and no tracks are armed.
 */
class TrackColorBarsViewModel(
    context: Context,
    project: ReadableValue<ProjectVisualizationModel>,
    armedTracks: ReadableValue<List<ArmedTrack>> = ObservableValue(emptyList()),
    trackEnabledStatesByIndex: ReadableValue<List<Boolean>> = project.stream
            .map(EnabledStatesMapper)
            .toProperty(EnabledStatesMapper.defaultEnabledStates(
                    project = project.value
            ))
) : TrackColorBarsProvider {

    /**
     * The palette is read once, so a track's color is a position in this array.
     */
    private val trackColors = context.resources.getIntArray(R.array.track_colors)
    /**
     * Reading index 0 requires the palette resource to have at least one entry; this color is the
     * fallback for out-of-range color indexes.
     */
    private val defaultTrackColor = trackColors[0]

    /**
     * Seeded from the current project so readers get a value before the stream emits.
     */
    val hasRegions = project.stream
            .map(HasRegionsPredicate)
            .toProperty(HasRegionsPredicate.hasTrackRegions(project = project.value))

    /**
     * Rebuilt whenever the project changes, since the timeline depends on its duration.
     */
    val playhead = project.stream
            .map { it.computePlayhead() }
            .toProperty(project.value.computePlayhead())

    /**
     * combineLatest emits only once all three streams have emitted, then again whenever any one of
     * them changes, always rebuilding the full list.
     */
    val statesStream: ReadableValue<List<TrackColorBarState>> =
            Flowables.combineLatest(
                    project.stream,
                    trackEnabledStatesByIndex.stream,
                    armedTracks.stream)
                    .map { (project, trackEnabledStates, armedTracks) ->
                        project.buildTrackStates(trackEnabledStates, armedTracks)
                    }
                    .toProperty(project.value.buildTrackStates(
                            trackEnabledStatesByIndex.value,
                            armedTracks.value
                    ))

    /**
     * LiveDataReactiveStreams subscribes to the flowable only while the LiveData has active
     * observers.
     */
    override val statesLiveData =
            LiveDataReactiveStreams.fromPublisher(statesStream.stream)

    /**
     * Passes 0 and the duration as the visible range and the duration again as the total, so the
     * playhead model covers the entire project.
     */
    private fun ProjectVisualizationModel.computePlayhead(): TimelineModel {
        return TimelineModel(
                projectDuration = this.duration,
                visibleTimelineRegion = VisibleTimelineRegion.create(0f, this.duration, this.duration)
        )
    }

    // Builds one color bar state per track, including armed tracks beyond the project's tracks.
    private fun ProjectVisualizationModel.buildTrackStates(
            trackEnabledStates: List<Boolean>,
            armedTracks: List<ArmedTrack>
    ): List<TrackColorBarState> {
        // Our list of states needs to account for both the actual tracks available as well as any
        // armed track (which might include a track number beyond the scope of project track).
        val armedTrackNumbers = armedTracks.map { armedTrack -> armedTrack.trackIndex + 1 }
        // The highest armed entry sets the count. With no armed tracks this is 0, so the
        // project's trackCount decides.
        val lastArmedTrackNumber = armedTrackNumbers.maxOrNull() ?: 0
        // Armed trackIndex is zero-based, so adding 1 turns it into a count; with trackCount 4 and
        // an armed trackIndex of 5, the total becomes max(6, 4) = 6.
        val trackNumbersFromProject = trackCount
        val totalTrackCount = max(lastArmedTrackNumber, trackNumbersFromProject)
        // Indexes beyond the project's own tracks still get a state, with empty regions and
        // enabled defaulting to true.
        val allTrackIndexes = 0 until totalTrackCount

        return allTrackIndexes.map { index ->
            // If the project doesn't define specific colors for each track then just map them 1:1
            // with their index.
            val colorIndex = trackColorIndices.getOrNull(index) ?: index
            val trackRegions = trackColorBarRegions.getOrNull(index) ?: emptyList()
            TrackColorBarState(
                    trackTimelineRegions = trackRegions,
                    trackColor = trackColors.getOrNull(colorIndex) ?: defaultTrackColor,
                    isEnabled = trackEnabledStates.getOrNull(index) ?: true,
                    isArmed = armedTracks.any { armedTrack -> armedTrack.trackIndex == index }
            )
        }
    }

    /**
     * Used both as the Rx mapper and for the initial value, so seeded and streamed flags agree;
     * each project emission resets every flag to true.
     */
    private object EnabledStatesMapper : Function<ProjectVisualizationModel, List<Boolean>> {

        override fun apply(project: ProjectVisualizationModel): List<Boolean> {
            return defaultEnabledStates(project)
        }

        // Default state for every track's enabled state is true.
        fun defaultEnabledStates(project: ProjectVisualizationModel): List<Boolean> =
                (0 until project.trackCount).map { true }
    }

    /**
     * The same function feeds the stream map and the initial value of hasRegions.
     */
    private object HasRegionsPredicate : Function<ProjectVisualizationModel, Boolean> {
        override fun apply(project: ProjectVisualizationModel): Boolean {
            return hasTrackRegions(project)
        }

        /**
         * Only checks the outer list, so a project whose regions are [[], []] still counts as
         * having regions.
         */
        fun hasTrackRegions(project: ProjectVisualizationModel): Boolean {
            return !project.trackColorBarRegions.isEmpty()
        }
    }
}
