/*
 * Toggles track i in a selection list and returns the new list together with the next interaction
 * state. In NORMAL, deselecting the only selected track selects every track and returns
 * ALL_TRACKS_AUTO_SELECTED. Tapping a selected track while auto-selected keeps only that track.
 * Otherwise track i flips.
 */
package com.brirevik.spire.project.utils

import com.brirevik.spire.common.utils.checkCondition

fun computeTrackSelection(
        i: Int,
        currentSelection: List<Boolean>,
        trackSelectionInteractionState: TrackSelectionState
): Pair<List<Boolean>, TrackSelectionState> {
    // i must be a valid index into currentSelection.
    val originalState = currentSelection[i]
    val newSelectionState = when {
        originalState && currentSelection.count { it } == 1 &&
                trackSelectionInteractionState == TrackSelectionState.NORMAL -> {
            checkCondition(
                    trackSelectionInteractionState == TrackSelectionState.NORMAL,
                    "trackSelectionInteractionState should be NORMAL if only one track selected"
            )
            // Example: [false, true, false] with i = 1 becomes [true, true, true].
            return List(currentSelection.size, { true }) to TrackSelectionState.ALL_TRACKS_AUTO_SELECTED
        }

        originalState -> {
            when (trackSelectionInteractionState) {
                TrackSelectionState.ALL_TRACKS_AUTO_SELECTED -> {
                    // Example: [true, true, true] with i = 2 becomes [false, false, true].
                    val allFalse = MutableList(currentSelection.size, { false })
                    allFalse[i] = true
                    allFalse
                }
                TrackSelectionState.NORMAL -> {
                    currentSelection.toMutableList().also { it[i] = false }
                }
            }
        }

        else -> {
            // if a track is added to the selection, clear the auto-selected state
            currentSelection.toMutableList().also {
                it[i] = true
            }
        }
    }

    return newSelectionState to TrackSelectionState.NORMAL
}
