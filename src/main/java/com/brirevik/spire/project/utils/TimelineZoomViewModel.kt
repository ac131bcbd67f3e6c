/*
 * Works out which span of the project timeline is visible. The timeline length is the realtime
 * project duration plus the length of a pending paste or duplicate, with a floor of 5 seconds. A
 * zoom region comes either from setManualZoomRegion or from a preroll viewport computed while
 * monitoring is enabled. visibleRegionStream uses the zoom region when one is present and
 * otherwise shows everything from 0 to the timeline length. visibleRegion and visibleRegionLive
 * expose that result.
 */
package com.brirevik.spire.project.utils

import androidx.lifecycle.toLiveData
import com.brirevik.spire.common.extensions.combinePrevious
import com.brirevik.spire.common.extensions.getOrNull
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.playback.MultitrackControls
import com.brirevik.spire.project.ui.VisibleTimelineRegion
import com.brirevik.spire.project.model.CurrentProjectProvider
import com.brirevik.spire.project.model.ProjectState2
import com.brirevik.spire.project.model.EditAction
import com.brirevik.spire.project.model.getCurrentOrEmptyProject
import com.brirevik.spire.project.model.getRealtimeProjectDuration
import com.brirevik.spire.project.manager.EditingModeController
import com.brirevik.spire.project.manager.MultitrackEditor
import com.brirevik.spire.h.rx.BehaviorValue
import com.brirevik.spire.h.rx.ObservableValue
import io.reactivex.Flowable
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxkotlin.combineLatest
import java.util.Optional
import javax.inject.Inject

class TimelineZoomViewModel @Inject constructor(
        projectModelProvider: CurrentProjectProvider,
        private val audioEngineState: MultitrackControls,
        private val editingModeController: EditingModeController,
        private val projectOperationTracker: MultitrackEditor
) {
    /**
     * The project is read once into a val, so every stream below refers to this same
     * ProjectState2.
     */
    private val projectModel: ProjectState2 = projectModelProvider.getCurrentOrEmptyProject()
    /**
     * Starts empty, meaning no manual zoom, until setManualZoomRegion writes it.
     */
    private val manualZoomRegion = BehaviorValue<Optional<VisibleTimelineRegion>>(Optional.empty())

    /**
     * updates when the project duration changes.
     */
    val projectDuration = projectModel.durationSeconds.stream.toLiveData()

    /**
     * the project duration as it changes in real time with the audio engine state.
     */
    private val playheadStream: Flowable<Float> = projectModel.getRealtimeProjectDuration(audioEngineState)
            .distinctUntilChanged()
    /**
     * distinctUntilChanged above keeps repeated duration values out of this LiveData.
     */
    val playhead = playheadStream.toLiveData()

    /**
     * updates in real-time when the duration changes.
     */
    val timelineDuration = ObservableValue(5f, timelineDurationStream())

    /**
     * Property initializers run from top to bottom, so playheadStream and timelineDuration must
     * stay declared above this line. combineLatest emits only after both sources have emitted,
     * then again on every change from either one.
     */
    val visibleRegionStream: Flowable<VisibleTimelineRegion> =
            timelineDuration.stream.combineLatest(zoomRegionStream())
                    .map { (timelineDuration, zoomedTimelineRegion) ->
                        if (!zoomedTimelineRegion.isPresent) {
                            // Unzoomed view: start and anchor are 0 and the duration is the
                            // timeline length. A length of 12, for example, shows 0 to 12 seconds.
                            VisibleTimelineRegion(
                                    0f,
                                    0f,
                                    timelineDuration,
                                    false
                            )
                        } else {
                            zoomedTimelineRegion.get()
                        }
                    }
    /**
     * Seeded with an unzoomed region sized from timelineDuration's current value, so readers have
     * a region before visibleRegionStream emits.
     */
    val visibleRegion = ObservableValue(
            VisibleTimelineRegion(
                    startTime = 0f,
                    anchor = 0f,
                    duration = timelineDuration.value,
                    isZoomedIn = false
            ),
            visibleRegionStream
    )
    /**
     * Subscribes to visibleRegionStream separately from visibleRegion.
     */
    val visibleRegionLive = visibleRegionStream.toLiveData()

    /**
     * Observable stream of current paste mode, if it exists.
     */
    private fun pasteModeStream(): Flowable<Optional<EditAction.Paste>> =
            editingModeController
                    .uiEditingModeState
                    .stream
                    .combinePrevious()
                    .filter { (previous, current) -> ModeUtils.isModeChange(previous, current) }
                    .map { (_, current) -> current }
                    .map { Optional.ofNullable(it.getOrNull() as? EditAction.Paste) }

    /**
     * Observable stream of viewport region for audio engine pre-roll zooming.
     */
    private fun prerollZoomRegionStream(): Flowable<Optional<VisibleTimelineRegion>> =
            audioEngineState.isMonitoringEnabled
                    .stream
                    .map { isPrerolling ->
                        if (isPrerolling) {
                            // The viewport is anchored at the playhead position read when
                            // monitoring turns on. It is recomputed only when isMonitoringEnabled
                            // emits again.
                            Optional.of(TimelineViewportCalculator.computeAnchoredViewport(audioEngineState.playheadSeconds2.value, projectModel.durationSeconds.value))
                        } else {
                            // With monitoring off, no preroll zoom is applied.
                            Optional.empty<VisibleTimelineRegion>()
                        }
                    }


    /**
     * stream that determines the full duration of the timeline stream.
     */
    private fun timelineDurationStream() =
            Flowables.combineLatest(
                    playheadStream,
                    pasteModeStream(),
                    projectOperationTracker.duplicateInfo.stream
            )
                    .map { (playheadPosition, maybePasteModeData, maybeDuplicateInfo) ->
                        // determine if we have a paste operation that will make the project longer
                        var projectLength = maybeDuplicateInfo.getOrNull()?.copiedRegion?.duration
                        // A paste's copied duration overrides the duplicate's copied duration when
                        // both exist.
                        val pasteModeData = maybePasteModeData.getOrNull()
                        // Example: a realtime duration of 8 with a 3-second duplicate and a
                        // 2-second paste gives max(8 + 2, 5) = 10. A duration of 2 with neither
                        // gives the minimum of 5.
                        pasteModeData?.copiedRegion?.duration?.let { projectLength = it }

                        // make sure that the timeline is at least its minimum duration
                        Math.max(
                                playheadPosition + (projectLength ?: 0f),
                                5f
                        )
                    }

    /**
     * determines the current zoom region.
     */
    private fun zoomRegionStream() = manualZoomRegion.stream.combineLatest(
            prerollZoomRegionStream()
    ).map { (maybeZoomRegion, maybePrerollZoomRegion) ->
        var region = maybeZoomRegion

        // Both zooms at once is treated as a conflict: it is reported, and the view falls back to
        // the unzoomed region.
        if (region.isPresent && maybePrerollZoomRegion.isPresent) {
            zerror("Cannot have both a precision mode and preroll zoom region active at once")

            return@map Optional.empty<VisibleTimelineRegion>()
        }

        // fall back to the preroll zoom region when no other region is set
        if (!region.isPresent) {
            // The manual region wins when it is present. Otherwise the preroll region is used, or
            // empty if there is none.
            region = if (maybePrerollZoomRegion.isPresent) maybePrerollZoomRegion else Optional.empty()
        }

        region
    }

    fun setManualZoomRegion(region: VisibleTimelineRegion?) {
        // Passing null clears the manual zoom, leaving the preroll or full-length view.
        manualZoomRegion.value = Optional.ofNullable(region)
    }
}
