package com.brirevik.spire.di3;

import com.brirevik.spire.project.ui.metronome.MetronomeFragment;

import dagger.android.AndroidInjector;

/**
 * Injects members into a MetronomeFragment. Builder creates an injector per instance.
 */
public interface MetronomeFragmentSubcomponent extends AndroidInjector<MetronomeFragment> {
  interface Builder extends AndroidInjector.Factory<MetronomeFragment> { }
}
