package com.brirevik.spire.project.ui.trackcolorbars

import androidx.lifecycle.LiveData
import com.brirevik.spire.timeline.TimelineRegion

interface TrackColorBarsProvider {

    /**
     * One entry per track; the entry's position in the list is the track index.
     */
    data class TrackColorBarState(
            // The list of regions to show in a given track.
            val trackTimelineRegions: List<TimelineRegion>,

            // The color to use when displaying regions in this track.
            val trackColor: Int,

            // Flag indicating whether or not the given track should be considered enabled.
            val isEnabled: Boolean,

            // Indicator for whether or not the track is armed for recording.
            val isArmed: Boolean
    )

    /**
     * The list is ordered by track index and may include armed tracks beyond the project's tracks.
     */
    val statesLiveData: LiveData<List<TrackColorBarState>>
}
