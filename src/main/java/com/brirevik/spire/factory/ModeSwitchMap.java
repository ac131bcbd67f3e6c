package com.brirevik.spire.factory;

// Maps each Mode constant to the case index used by switches over it.
public final class ModeSwitchMap {
    /**
     * The array is sized from Mode.values() when the class loads. Any constant not assigned below
     * keeps 0, which matches no case.
     */
    public static final int[] $SwitchMap$com$brirevik$spire$studio$factory$ModeViewModel$Mode = new int[ModeViewModel.Mode.values().length];

    static {
        $SwitchMap$com$brirevik$spire$studio$factory$ModeViewModel$Mode[ModeViewModel.Mode.NORMAL_MODE.ordinal()] = 1;
        $SwitchMap$com$brirevik$spire$studio$factory$ModeViewModel$Mode[ModeViewModel.Mode.EDIT_MODE.ordinal()] = 2;
    }
}
