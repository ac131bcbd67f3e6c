package com.brirevik.spire.di3;

import com.brirevik.spire.project.ui.effects.EffectsFragment;

import dagger.android.AndroidInjector;

/**
 * Injects members into an EffectsFragment. Builder creates an injector per instance.
 */
public interface EffectsFragmentSubcomponent extends AndroidInjector<EffectsFragment> {
  interface Builder extends AndroidInjector.Factory<EffectsFragment> { }
}
