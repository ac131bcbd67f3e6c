/*
 * Declares a Dagger subcomponent whose factory creates an injector that fills the injected members
 * of an EffectsFragment.
 */
package com.brirevik.spire.di3;

import com.brirevik.spire.project.ui.effects.EffectsFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface EffectsFragmentSubcomponent extends AndroidInjector<EffectsFragment> {
  @Subcomponent.Factory
  interface Builder extends AndroidInjector.Factory<EffectsFragment> { }
}
