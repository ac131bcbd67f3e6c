/*
 * Holds two separate tables built in one static initializer. RecordFragment.PingPongState ordinals
 * map to Ping 1 and Pong 2, and InputChannel ordinals map to BUILT_IN_MIC 1, LINE_ONE 2 and
 * LINE_TWO 3.
 */
package com.brirevik.spire.project.ui.record;

import com.brirevik.spire.remote.InputChannel;

/**
 * Ordinal lookup tables for switches over {@link RecordFragment.PingPongState} and {@link InputChannel}.
 */
public final class RecordFragmentSwitchMap {
    public static final int[] $SwitchMap$com$brirevik$spire$project$ui$record$RecordFragment$PingPongState = new int[RecordFragment.PingPongState.values().length];
    /**
     * Blank final, so the static block must assign it exactly once. Its length comes from
     * InputChannel.values(), giving one slot per constant, and unlisted constants read 0.
     */
    public static final int[] $SwitchMap$com$brirevik$spire$remote$InputChannel;

    static {
        $SwitchMap$com$brirevik$spire$project$ui$record$RecordFragment$PingPongState[RecordFragment.PingPongState.Ping.ordinal()] = 1;
        $SwitchMap$com$brirevik$spire$project$ui$record$RecordFragment$PingPongState[RecordFragment.PingPongState.Pong.ordinal()] = 2;
        $SwitchMap$com$brirevik$spire$remote$InputChannel = new int[InputChannel.values().length];
        $SwitchMap$com$brirevik$spire$remote$InputChannel[InputChannel.BUILT_IN_MIC.ordinal()] = 1;
        $SwitchMap$com$brirevik$spire$remote$InputChannel[InputChannel.LINE_ONE.ordinal()] = 2;
        $SwitchMap$com$brirevik$spire$remote$InputChannel[InputChannel.LINE_TWO.ordinal()] = 3;
    }
}
