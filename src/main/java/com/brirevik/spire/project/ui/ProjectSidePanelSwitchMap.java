/*
 * Maps each ArmingMode constant to a switch case label: Soundcheck 1, InstrumentId 2, None 3. The
 * array is filled once during class initialization and indexed by ordinal, so reordering
 * ArmingMode constants leaves the labels unchanged.
 */
package com.brirevik.spire.project.ui;

import com.brirevik.spire.project.model.ArmingMode;

/**
 * Ordinal lookup table for switches over {@link ArmingMode}.
 */
public final class ProjectSidePanelSwitchMap {
    public static final int[] $SwitchMap$com$brirevik$spire$model$session$state$AudioAnalysisMode = new int[ArmingMode.values().length];

    static {
        $SwitchMap$com$brirevik$spire$model$session$state$AudioAnalysisMode[ArmingMode.Soundcheck.ordinal()] = 1;
        $SwitchMap$com$brirevik$spire$model$session$state$AudioAnalysisMode[ArmingMode.InstrumentId.ordinal()] = 2;
        $SwitchMap$com$brirevik$spire$model$session$state$AudioAnalysisMode[ArmingMode.None.ordinal()] = 3;
    }
}
