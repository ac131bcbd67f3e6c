/*
 * Trims the selected tracks within a timeline region through the audio engine and sends a trim
 * analytics event only if the trim succeeds. trimSelectedTracks first requires that input is
 * enabled and that track selection states exist. If either check fails, it reports through zerror
 * and returns. Otherwise it asks the engine to trim and branches on the OperationResult. A failure
 * is only logged as a warning, so the caller gets no result either way.
 */
package com.brirevik.spire.project.utils

import com.brirevik.spire.analytics.manager.AnalyticsManager
import com.brirevik.spire.analytics.events.AnalyticsEventFactory
import com.brirevik.spire.common.extensions.getOrNull
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.project.model.ProjectState2
import com.brirevik.spire.timeline.TimelineRegion
import com.brirevik.spire.playback.AudioEngineControl
import com.brirevik.spire.playback.RecordingStateProvider
import com.brirevik.spire.playback.OperationResult
import timber.log.Timber

object TrimUtils {
    /**
     * Builds the trim event from the region, the track selection and the project state, then
     * passes it to the analytics manager.
     */
    private fun applyTrimResult(analyticsManager: AnalyticsManager,
                                analyticsEventFactory: AnalyticsEventFactory,
                                region: TimelineRegion,
                                selectedTracks: List<Boolean>,
                                projectState: ProjectState2) {
        analyticsEventFactory.buildTrimEvent(region, selectedTracks, projectState).run {
            analyticsManager.trackEvent(this)
        }
    }

    suspend fun trimSelectedTracks(recordingStateProvider: RecordingStateProvider,
                                   audioEngineControl: AudioEngineControl,
                                   region: TimelineRegion,
                                   projectState: ProjectState2,
                                   analyticsManager: AnalyticsManager,
                                   analyticsEventFactory: AnalyticsEventFactory) {
        // Precondition: editing input must be enabled before any trim is attempted.
        if (!recordingStateProvider.isInputEnabled.value) {
            zerror("Must be in editing mode to trim")
            return
        }
        // An empty optional becomes null here, so having no selection stops the trim.
        val selectedTracks = recordingStateProvider.optionalTrackStates.value.getOrNull()
        if (selectedTracks == null) {
            zerror("Must have selected tracks to trim")
            return
        }

        when (val result = audioEngineControl.trimSelectedTracks(region)) {
            is OperationResult.Failed -> {
                Timber.w("Failed to trim selected tracks. Error: " + result.error)
            }
            is OperationResult.Success -> {
                // The selection used for analytics is the one read before the trim ran.
                applyTrimResult(analyticsManager, analyticsEventFactory, region, selectedTracks, projectState)
            }
        }
    }
}
