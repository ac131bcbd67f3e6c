/*
 * Holds two independent tables filled in one static initializer. ParamType ordinals map to FLOAT 1
 * and BOOL 2, and EffectCategory ordinals map to AMPS 1, PEDALS 2, SPACES 3, VOCALS 4 and NONE 5.
 */
package com.brirevik.spire.project.ui.effects;

import com.brirevik.spire.audio.data.effects.EffectCategory;
import com.brirevik.spire.audio.data.effects.ParamType;

/**
 * Ordinal lookup tables for switches over {@link EffectParameterType} and {@link EffectCategory}.
 */
public final class EffectTypeSwitchMap {
    /**
     * Indexed by ParamType ordinals. Any ParamType constant other than FLOAT and BOOL stays 0 and
     * matches no case label.
     */
    public static final int[] $SwitchMap$com$brirevik$spire$audio$data$effects$EffectParameterType = new int[ParamType.values().length];
    public static final int[] $SwitchMap$com$brirevik$spire$audio$data$effects$EffectCategory;

    static {
        $SwitchMap$com$brirevik$spire$audio$data$effects$EffectParameterType[ParamType.FLOAT.ordinal()] = 1;
        $SwitchMap$com$brirevik$spire$audio$data$effects$EffectParameterType[ParamType.BOOL.ordinal()] = 2;
        // Allocated here because the field is a blank final. Its labels differ from
        // EffectCategorySwitchMap's, where NONE is 1 rather than 5.
        $SwitchMap$com$brirevik$spire$audio$data$effects$EffectCategory = new int[EffectCategory.values().length];
        $SwitchMap$com$brirevik$spire$audio$data$effects$EffectCategory[EffectCategory.AMPS.ordinal()] = 1;
        $SwitchMap$com$brirevik$spire$audio$data$effects$EffectCategory[EffectCategory.PEDALS.ordinal()] = 2;
        $SwitchMap$com$brirevik$spire$audio$data$effects$EffectCategory[EffectCategory.SPACES.ordinal()] = 3;
        $SwitchMap$com$brirevik$spire$audio$data$effects$EffectCategory[EffectCategory.VOCALS.ordinal()] = 4;
        $SwitchMap$com$brirevik$spire$audio$data$effects$EffectCategory[EffectCategory.NONE.ordinal()] = 5;
    }
}
