/*
 * Holds two lookup arrays sized to the ViewState.Status values; in each, the ordinal of ENABLED
 * maps to 1 and every other status maps to 0 from the array default.
 */
package com.brirevik.spire.common.ui.state;

/**
 * Ordinal lookup tables for switch statements over {@link ViewState.Status}.
 */
public final class EnabledStateMapping {
    public static final int[] $SwitchMap$com$brirevik$spire$common$ui$state$ViewState$Status = new int[ViewState.Status.values().length];
    /**
     * Declared without an initializer, so it is assigned in the static block, after the ENABLED
     * slot of the first array is set.
     */
    public static final int[] $SwitchMap$com$brirevik$spire$common$ui$state$ViewState$Status$;

    static {
        ViewState.Status enabled = ViewState.Status.ENABLED;
        $SwitchMap$com$brirevik$spire$common$ui$state$ViewState$Status[enabled.ordinal()] = 1;
        $SwitchMap$com$brirevik$spire$common$ui$state$ViewState$Status$ = new int[ViewState.Status.values().length];
        $SwitchMap$com$brirevik$spire$common$ui$state$ViewState$Status$[enabled.ordinal()] = 1;
    }
}
