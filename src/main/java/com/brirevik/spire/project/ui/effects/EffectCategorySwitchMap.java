/*
 * Gives each EffectCategory constant a case label, NONE 1 through VOCALS 5, filled once at class
 * initialization and looked up by ordinal.
 */
package com.brirevik.spire.project.ui.effects;

import com.brirevik.spire.audio.data.effects.EffectCategory;

/**
 * Ordinal lookup table for switches over {@link EffectCategory}.
 */
public final class EffectCategorySwitchMap {
    public static final int[] $SwitchMap$com$brirevik$spire$audio$data$effects$EffectCategory = new int[EffectCategory.values().length];

    static {
        // These labels hold only for this array: EffectTypeSwitchMap numbers the same categories
        // differently, with AMPS as 1 and NONE as 5.
        $SwitchMap$com$brirevik$spire$audio$data$effects$EffectCategory[EffectCategory.NONE.ordinal()] = 1;
        $SwitchMap$com$brirevik$spire$audio$data$effects$EffectCategory[EffectCategory.AMPS.ordinal()] = 2;
        $SwitchMap$com$brirevik$spire$audio$data$effects$EffectCategory[EffectCategory.SPACES.ordinal()] = 3;
        $SwitchMap$com$brirevik$spire$audio$data$effects$EffectCategory[EffectCategory.PEDALS.ordinal()] = 4;
        $SwitchMap$com$brirevik$spire$audio$data$effects$EffectCategory[EffectCategory.VOCALS.ordinal()] = 5;
    }
}
