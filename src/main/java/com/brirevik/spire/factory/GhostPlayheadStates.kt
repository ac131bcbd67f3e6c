package com.brirevik.spire.factory

import com.brirevik.spire.playback.RecordingStateProvider
import com.brirevik.spire.project.ui.playhead.GhostPlayheadContainerView
import com.brirevik.spire.remote.TransportState
import com.brirevik.spire.project.model.TrackingViewModel
import io.reactivex.Flowable
import java.util.Optional

internal object GhostPlayheadStates {

    /**
     * Loop ghost playhead.
     *
     * It is active when:
     *  (1) Something else is visible
     *  AND
     *  (2) Looping is off
     *  AND
     *  (3) There is a loop region
     *
     * If this condition is active, it emits a ghost playhead with a bounded ContainerRegion.
     */
    private fun loopPlayheadStream(
        audioEngineState: RecordingStateProvider,
        projectUIModel: TrackingViewModel
    ): Flowable<Optional<GhostPlayheadInfo>> {
        // Arguments reach the lambda by position, so reordering them here also means renaming the
        // lambda parameters.
        return Flowable.combineLatest(
            projectUIModel.isSomethingElseVisible().a(),
            audioEngineState.selectedItem.a(),
            audioEngineState.playheadSeconds2.a(),
            audioEngineState.isLooping().a()
        ) { isSomethingElseVisible, loopRegion, playheadSeconds, isLooping ->
            if (isSomethingElseVisible && !isLooping && loopRegion.isPresent) {
                // The loop region is bounded and tracks the ContainerEdge, unlike the preroll's
                // NormalEdge.
                val ghostPlayheadInfo = GhostPlayheadInfo(
                    Optional.of(playheadSeconds),
                    ContainerRegion.Bounded(loopRegion.get(), GhostPlayheadContainerView.PlayheadTrackingEdge.ContainerEdge))

                return@combineLatest Optional.of(ghostPlayheadInfo)
            } else {
                return@combineLatest Optional.empty<GhostPlayheadInfo>()
            }
        }
    }

    /**
     * Preroll ghost playhead.
     *
     * It is active when:
     *  (1) The track is armed
     *  AND
     *  (2) There is a preroll region
     *
     * If this condition is active, it emits a ghost playhead with a bounded ContainerRegion.
     */
    private fun prerollPlayheadStream(audioEngineState: RecordingStateProvider): Flowable<Optional<GhostPlayheadInfo>> {
        // Arguments reach the lambda by position: playheadFraction becomes prerollPlayheadSeconds
        // and focusedItem becomes prerollRegion.
        return Flowable.combineLatest(
            audioEngineState.isMonitoringEnabled().a(),
            audioEngineState.playheadFraction.a(),
            audioEngineState.focusedItem.a()
        ) { isTrackArmed, prerollPlayheadSeconds, prerollRegion ->
            if (isTrackArmed && prerollRegion.isPresent) {
                val ghostPlayheadInfo = GhostPlayheadInfo(
                    Optional.of(prerollPlayheadSeconds),
                    ContainerRegion.Bounded(prerollRegion.get(), GhostPlayheadContainerView.PlayheadTrackingEdge.NormalEdge))

                return@combineLatest Optional.of(ghostPlayheadInfo)
            } else {
                return@combineLatest Optional.empty<GhostPlayheadInfo>()
            }
        }
    }

    /**
     * Playing ghost playhead.
     *
     * It is active when looping is on. The playhead position is only given while the transport is playing.
     *
     * If this condition is active, it emits a ghost playhead with an unbounded ContainerRegion.
     */
    private fun playingPlayheadStream(audioEngineState: RecordingStateProvider): Flowable<Optional<GhostPlayheadInfo>> {
        return Flowable.combineLatest(
            audioEngineState.isLooping().a(),
            audioEngineState.selectedItem.a(),
            audioEngineState.playheadSeconds2.a(),
            audioEngineState.transportState2.a()
        ) { isLooping, focusedItem, playheadSeconds, transportState ->
            if (!isLooping) {
                Optional.empty<GhostPlayheadInfo>()
            } else if (transportState != TransportState.PLAYING) {
                // Looping but not playing still emits a playhead, with no position, so the
                // unbounded container is kept rather than falling through to empty.
                val ghostPlayheadInfo = GhostPlayheadInfo(Optional.empty<Float>(), ContainerRegion.Unbounded, false)
                Optional.of(ghostPlayheadInfo)
            } else {
                val ghostPlayheadInfo = GhostPlayheadInfo(Optional.of(playheadSeconds), ContainerRegion.Unbounded, false)
                Optional.of(ghostPlayheadInfo)
            }
        }
    }

    /**
     * Combine the ghost playhead streams.
     *
     * If preroll is triggered, it takes precedence.
     *
     * If loop is triggered, it takes secondary precedence.
     *
     * If playing is triggered, it takes the least precedence.
     */
    fun ghostPlayhead(
        audioEngineState: RecordingStateProvider,
        projectUIModel: TrackingViewModel): Flowable<Optional<GhostPlayheadInfo>> {
        // The order of these checks sets the precedence: preroll wins even when the loop or
        // playing playhead is also present. The loop condition needs looping off and the playing
        // one needs it on, so those two rest on opposite isLooping values.
        return Flowable.combineLatest(
            prerollPlayheadStream(audioEngineState),
            loopPlayheadStream(audioEngineState, projectUIModel),
            playingPlayheadStream(audioEngineState)
        ) { prerollPlayhead, loopPlayhead, playingPlayhead ->
            if (prerollPlayhead.isPresent) {
                prerollPlayhead
            } else if (loopPlayhead.isPresent) {
                loopPlayhead
            } else if (playingPlayhead.isPresent) {
                playingPlayhead
            } else {
                // With no stream active, no ghost playhead is shown.
                Optional.empty<GhostPlayheadInfo>()
            }
        }
    }
}
