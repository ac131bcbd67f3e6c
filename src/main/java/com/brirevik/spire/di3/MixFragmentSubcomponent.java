/*
 * Declares a Dagger subcomponent whose factory creates an injector that fills the injected members
 * of a MixFragment.
 */
package com.brirevik.spire.di3;

import com.brirevik.spire.project.ui.mix.MixFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface MixFragmentSubcomponent extends AndroidInjector<MixFragment> {
  @Subcomponent.Factory
  interface Builder extends AndroidInjector.Factory<MixFragment> { }
}
