/*
 * Declares a Dagger subcomponent whose nested factory creates an AndroidInjector that fills the
 * injected fields and methods of an InstrumentIdFragment.
 */
package com.brirevik.spire.di3;

import com.brirevik.spire.project.ui.soundcheck.InstrumentIdFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface InstrumentIdFragmentSubcomponent extends AndroidInjector<InstrumentIdFragment> {
  @Subcomponent.Factory
  interface Builder extends AndroidInjector.Factory<InstrumentIdFragment> { }
}
