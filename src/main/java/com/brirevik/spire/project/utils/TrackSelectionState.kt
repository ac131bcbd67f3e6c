package com.brirevik.spire.project.utils

/**
 * internal state used by the UI for track selection.
 */
enum class TrackSelectionState {
    /**
     * Set when tapping the only selected track selects every track.
     */
    ALL_TRACKS_AUTO_SELECTED,
    NORMAL
}
