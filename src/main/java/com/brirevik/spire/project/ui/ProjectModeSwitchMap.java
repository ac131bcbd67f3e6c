package com.brirevik.spire.project.ui;

/**
 * Ordinal lookup table for switches over {@link ProjectMode}.
 */
public final class ProjectModeSwitchMap {
    /**
     * Holds case labels 1 to 3, not ordinals, so reordering ProjectMode constants leaves lookups
     * correct.
     */
    public static final int[] $SwitchMap$com$brirevik$spire$project$ui$ProjectMode = new int[ProjectMode.values().length];

    static {
        $SwitchMap$com$brirevik$spire$project$ui$ProjectMode[ProjectMode.RECORD.ordinal()] = 1;
        $SwitchMap$com$brirevik$spire$project$ui$ProjectMode[ProjectMode.EDIT.ordinal()] = 2;
        $SwitchMap$com$brirevik$spire$project$ui$ProjectMode[ProjectMode.MIX.ordinal()] = 3;
    }
}
