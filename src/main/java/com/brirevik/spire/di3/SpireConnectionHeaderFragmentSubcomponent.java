/*
 * Dagger subcomponent that injects members into a SpireConnectionHeaderFragment; the nested
 * Builder creates the injector from the given fragment instance.
 */
package com.brirevik.spire.di3;

import com.brirevik.spire.project.ui.SpireConnectionHeaderFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface SpireConnectionHeaderFragmentSubcomponent extends AndroidInjector<SpireConnectionHeaderFragment> {
  @Subcomponent.Factory
  public interface Builder extends AndroidInjector.Factory<SpireConnectionHeaderFragment> {}
}
