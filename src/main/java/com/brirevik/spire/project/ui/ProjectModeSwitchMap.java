package com.brirevik.spire.project.ui;

/**
 * Ordinal lookup table for switches over {@link ProjectTab}.
 */
public final class ProjectModeSwitchMap {
    /**
     * Holds case labels 1 to 3, not ordinals, so reordering ProjectTab constants leaves lookups
     * correct.
     */
    public static final int[] $SwitchMap$com$brirevik$spire$project$ui$ProjectMode = new int[ProjectTab.values().length];

    static {
        $SwitchMap$com$brirevik$spire$project$ui$ProjectMode[ProjectTab.RECORD.ordinal()] = 1;
        $SwitchMap$com$brirevik$spire$project$ui$ProjectMode[ProjectTab.EDIT.ordinal()] = 2;
        $SwitchMap$com$brirevik$spire$project$ui$ProjectMode[ProjectTab.MIX.ordinal()] = 3;
    }
}
