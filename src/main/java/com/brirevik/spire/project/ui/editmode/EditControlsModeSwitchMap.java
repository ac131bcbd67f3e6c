/*
 * Five parallel tables, each mapping EditControlsView.Mode to the same labels, TRIM_LEFT to 1 and
 * TRIM_RIGHT to 2, all built in a single static initializer. Any other Mode constant keeps the
 * default 0 in every table and so matches no case.
 */
package com.brirevik.spire.project.ui.editmode;

/**
 * Ordinal lookup tables for the switches over {@link EditControlsView.Mode}.
 */
public final class EditControlsModeSwitchMap {
    public static final int[] $SwitchMap$com$brirevik$spire$project$ui$editmode$EditControlsView$Mode = new int[EditControlsView.Mode.values().length];
    /**
     * This array and the next three are blank finals, so the static block must assign each of them
     * exactly once before class initialization completes.
     */
    public static final int[] $SwitchMap$com$brirevik$spire$project$ui$editmode$EditControlsView$Mode$;
    public static final int[] $SwitchMap$com$brirevik$spire$project$ui$editmode$EditControlsView$Mode$$;
    public static final int[] $SwitchMap$com$brirevik$spire$project$ui$editmode$EditControlsView$Mode$$$;
    public static final int[] $SwitchMap$com$brirevik$spire$project$ui$editmode$EditControlsView$Mode$$$$;

    static {
        // Keeps the two constants in locals so every table below uses the same ordinals. For
        // example, if TRIM_LEFT had ordinal 0, index 0 would hold 1 in all five arrays.
        EditControlsView.Mode trimLeft = EditControlsView.Mode.TRIM_LEFT;
        $SwitchMap$com$brirevik$spire$project$ui$editmode$EditControlsView$Mode[trimLeft.ordinal()] = 1;
        EditControlsView.Mode trimRight = EditControlsView.Mode.TRIM_RIGHT;
        $SwitchMap$com$brirevik$spire$project$ui$editmode$EditControlsView$Mode[trimRight.ordinal()] = 2;
        // Each table is allocated separately rather than sharing one array, so writing into one
        // leaves the other four unchanged.
        $SwitchMap$com$brirevik$spire$project$ui$editmode$EditControlsView$Mode$ = new int[EditControlsView.Mode.values().length];
        $SwitchMap$com$brirevik$spire$project$ui$editmode$EditControlsView$Mode$[trimLeft.ordinal()] = 1;
        $SwitchMap$com$brirevik$spire$project$ui$editmode$EditControlsView$Mode$[trimRight.ordinal()] = 2;
        $SwitchMap$com$brirevik$spire$project$ui$editmode$EditControlsView$Mode$$ = new int[EditControlsView.Mode.values().length];
        $SwitchMap$com$brirevik$spire$project$ui$editmode$EditControlsView$Mode$$[trimLeft.ordinal()] = 1;
        $SwitchMap$com$brirevik$spire$project$ui$editmode$EditControlsView$Mode$$[trimRight.ordinal()] = 2;
        $SwitchMap$com$brirevik$spire$project$ui$editmode$EditControlsView$Mode$$$ = new int[EditControlsView.Mode.values().length];
        $SwitchMap$com$brirevik$spire$project$ui$editmode$EditControlsView$Mode$$$[trimLeft.ordinal()] = 1;
        $SwitchMap$com$brirevik$spire$project$ui$editmode$EditControlsView$Mode$$$[trimRight.ordinal()] = 2;
        $SwitchMap$com$brirevik$spire$project$ui$editmode$EditControlsView$Mode$$$$ = new int[EditControlsView.Mode.values().length];
        $SwitchMap$com$brirevik$spire$project$ui$editmode$EditControlsView$Mode$$$$[trimLeft.ordinal()] = 1;
        $SwitchMap$com$brirevik$spire$project$ui$editmode$EditControlsView$Mode$$$$[trimRight.ordinal()] = 2;
    }
}
