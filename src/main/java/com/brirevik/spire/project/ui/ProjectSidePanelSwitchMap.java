package com.brirevik.spire.project.ui;

import com.brirevik.spire.model.session.state.AudioAnalysisMode;

/**
 * Ordinal lookup table for switches over {@link AudioAnalysisMode}.
 */
public final class ProjectSidePanelSwitchMap {
    /**
     * Sized from values() so every ordinal has a slot; constants not listed below keep 0, which
     * matches no case label.
     */
    public static final int[] $SwitchMap$com$brirevik$spire$model$session$state$AudioAnalysisMode = new int[AudioAnalysisMode.values().length];

    static {
        $SwitchMap$com$brirevik$spire$model$session$state$AudioAnalysisMode[AudioAnalysisMode.Soundcheck.ordinal()] = 1;
        $SwitchMap$com$brirevik$spire$model$session$state$AudioAnalysisMode[AudioAnalysisMode.InstrumentId.ordinal()] = 2;
        $SwitchMap$com$brirevik$spire$model$session$state$AudioAnalysisMode[AudioAnalysisMode.None.ordinal()] = 3;
    }
}
