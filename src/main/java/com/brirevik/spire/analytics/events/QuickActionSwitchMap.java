/*
 * Maps each ImportActionSource constant, by ordinal, to a small case number: IMPORT_BUTTON to 1,
 * EXTERNAL_LINK to 2, and every other constant to 0 from the array's default value.
 */
package com.brirevik.spire.analytics.events;

import com.brirevik.spire.imports.ImportActionSource;

/**
 * Ordinal lookup table for switch statements over {@link ImportActionSource}.
 */
public final class QuickActionSwitchMap {
    public static final int[] $SwitchMap$com$brirevik$spire$quickaction$QuickActionType = new int[ImportActionSource.values().length];

    static {
        $SwitchMap$com$brirevik$spire$quickaction$QuickActionType[ImportActionSource.IMPORT_BUTTON.ordinal()] = 1;
        $SwitchMap$com$brirevik$spire$quickaction$QuickActionType[ImportActionSource.EXTERNAL_LINK.ordinal()] = 2;
    }

}
