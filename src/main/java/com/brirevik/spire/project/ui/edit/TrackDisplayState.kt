/*
 * Lists the four display states a track row can be in.
 */
package com.brirevik.spire.project.ui.edit

enum class TrackDisplayState {
    DEFAULT,
    UNSELECTED_IN_EDITING_MODE,
    MUTED,
    RECORDING
}
