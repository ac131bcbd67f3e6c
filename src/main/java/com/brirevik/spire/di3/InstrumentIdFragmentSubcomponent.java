package com.brirevik.spire.di3;

import com.brirevik.spire.project.ui.soundcheck.InstrumentIdFragment;

import dagger.android.AndroidInjector;

/**
 * Injects members into an InstrumentIdFragment. Builder creates an injector per instance.
 */
public interface InstrumentIdFragmentSubcomponent extends AndroidInjector<InstrumentIdFragment> {
  interface Builder extends AndroidInjector.Factory<InstrumentIdFragment> { }
}
