/*
 * Maps AdjustmentDirection ordinals to case labels: CAN_INCREASE 1, CAN_DECREASE 2 and
 * CAN_INCRASE_AND_DECREASE 3, filled once at class initialization.
 */
package com.brirevik.spire.project.ui.masterassistant;

/**
 * Ordinal lookup table for switches over {@link LevelAdjustment}.
 */
public final class MasterAssistantLevelSwitchMap {
    /**
     * Sized and indexed by AdjustmentDirection. A constant not listed below keeps the default 0.
     */
    public static final int[] $SwitchMap$com$brirevik$spire$project$ui$masterassistant$LevelAdjustment = new int[AdjustmentDirection.values().length];

    static {
        $SwitchMap$com$brirevik$spire$project$ui$masterassistant$LevelAdjustment[AdjustmentDirection.CAN_INCREASE.ordinal()] = 1;
        $SwitchMap$com$brirevik$spire$project$ui$masterassistant$LevelAdjustment[AdjustmentDirection.CAN_DECREASE.ordinal()] = 2;
        $SwitchMap$com$brirevik$spire$project$ui$masterassistant$LevelAdjustment[AdjustmentDirection.CAN_INCRASE_AND_DECREASE.ordinal()] = 3;
    }
}
