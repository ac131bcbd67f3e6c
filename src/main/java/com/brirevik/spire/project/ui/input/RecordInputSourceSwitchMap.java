/*
 * Maps RecordInputControlsView.InputSource constants to case labels SPIRE_MIC 1, INPUT1 2 and
 * INPUT2 3, filled during class initialization.
 */
package com.brirevik.spire.project.ui.input;

/**
 * Ordinal lookup table for switches over {@link RecordInputControlsView.InputSource}.
 */
public final class RecordInputSourceSwitchMap {
    /**
     * Has one slot per InputSource constant via values().length. A slot not set below stays 0 and
     * so hits no labelled case.
     */
    public static final int[] $SwitchMap$com$brirevik$spire$project$ui$input$RecordInputControlsView$InputSource = new int[RecordInputControlsView.InputSource.values().length];

    static {
        $SwitchMap$com$brirevik$spire$project$ui$input$RecordInputControlsView$InputSource[RecordInputControlsView.InputSource.SPIRE_MIC.ordinal()] = 1;
        $SwitchMap$com$brirevik$spire$project$ui$input$RecordInputControlsView$InputSource[RecordInputControlsView.InputSource.INPUT1.ordinal()] = 2;
        $SwitchMap$com$brirevik$spire$project$ui$input$RecordInputControlsView$InputSource[RecordInputControlsView.InputSource.INPUT2.ordinal()] = 3;
    }
}
