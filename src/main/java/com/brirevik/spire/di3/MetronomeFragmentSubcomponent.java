/*
 * Declares a Dagger subcomponent whose nested factory creates an injector that fills the injected
 * members of a MetronomeFragment.
 */
package com.brirevik.spire.di3;

import com.brirevik.spire.project.ui.metronome.MetronomeFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface MetronomeFragmentSubcomponent extends AndroidInjector<MetronomeFragment> {
  @Subcomponent.Factory
  interface Builder extends AndroidInjector.Factory<MetronomeFragment> { }
}
