/*
 * Translates TrackDisplayState constants to fixed case labels 1 to 4 by ordinal indexing, filled
 * once when the class initializes.
 */
package com.brirevik.spire.project.ui.edit;

/**
 * Ordinal lookup table for switches over {@link TrackDisplayState}.
 */
public final class TrackEditStateSwitchMap {
    /**
     * Sized from values().length so every constant has a slot. A constant left unassigned here
     * reads as 0, which matches no case label.
     */
    public static final int[] $SwitchMap$com$brirevik$spire$project$ui$edit$TrackEditState = new int[TrackDisplayState.values().length];

    static {
        $SwitchMap$com$brirevik$spire$project$ui$edit$TrackEditState[TrackDisplayState.DEFAULT.ordinal()] = 1;
        $SwitchMap$com$brirevik$spire$project$ui$edit$TrackEditState[TrackDisplayState.UNSELECTED_IN_EDITING_MODE.ordinal()] = 2;
        $SwitchMap$com$brirevik$spire$project$ui$edit$TrackEditState[TrackDisplayState.MUTED.ordinal()] = 3;
        $SwitchMap$com$brirevik$spire$project$ui$edit$TrackEditState[TrackDisplayState.RECORDING.ordinal()] = 4;
    }
}
