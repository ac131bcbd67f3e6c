package com.brirevik.spire.di3;

import com.brirevik.spire.project.ui.SpireConnectionHeaderFragment;

import dagger.android.AndroidInjector;

/**
 * Injects the members of an existing SpireConnectionHeaderFragment; Builder makes one injector per
 * fragment.
 */
public interface SpireConnectionHeaderFragmentSubcomponent extends AndroidInjector<SpireConnectionHeaderFragment> {
  public interface Builder extends AndroidInjector.Factory<SpireConnectionHeaderFragment> {}
}
