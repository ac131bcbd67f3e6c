package com.brirevik.spire.project.ui.edit;

/**
 * Ordinal lookup table for switches over {@link TrackEditState}.
 */
public final class TrackEditStateSwitchMap {
    /**
     * Values 1 to 4 are case labels; any TrackEditState constant not mapped below reads 0 and
     * matches no case.
     */
    public static final int[] $SwitchMap$com$brirevik$spire$project$ui$edit$TrackEditState = new int[TrackEditState.values().length];

    static {
        $SwitchMap$com$brirevik$spire$project$ui$edit$TrackEditState[TrackEditState.DEFAULT.ordinal()] = 1;
        $SwitchMap$com$brirevik$spire$project$ui$edit$TrackEditState[TrackEditState.UNSELECTED_IN_EDITING_MODE.ordinal()] = 2;
        $SwitchMap$com$brirevik$spire$project$ui$edit$TrackEditState[TrackEditState.MUTED.ordinal()] = 3;
        $SwitchMap$com$brirevik$spire$project$ui$edit$TrackEditState[TrackEditState.RECORDING.ordinal()] = 4;
    }
}
