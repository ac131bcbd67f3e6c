package com.brirevik.spire.di3;

import com.brirevik.spire.project.ui.TransportControlsFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Injects the members of an existing TransportControlsFragment; Builder makes one injector per
 * fragment.
 */
@Subcomponent
public interface TransportControlsFragmentSubcomponent extends AndroidInjector<TransportControlsFragment> {
  @Subcomponent.Factory
  public interface Builder extends AndroidInjector.Factory<TransportControlsFragment> {}
}
