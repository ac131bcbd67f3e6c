package com.brirevik.spire.di.cache.factory

import com.brirevik.spire.audio.data.effects.EffectCategory

// Categories available for effect chains
val CHAIN_CATEGORIES = listOf(
    EffectCategory.NONE,
    EffectCategory.SPACES,
    EffectCategory.VOCALS,
    EffectCategory.AMPS,
    EffectCategory.PEDALS
)
