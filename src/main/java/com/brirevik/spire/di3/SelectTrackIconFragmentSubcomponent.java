/*
 * Declares a Dagger subcomponent whose nested factory creates an AndroidInjector that fills the
 * injected fields and methods of a SelectTrackIconFragment.
 */
package com.brirevik.spire.di3;

import com.brirevik.spire.project.ui.trackicons.SelectTrackIconFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface SelectTrackIconFragmentSubcomponent extends AndroidInjector<SelectTrackIconFragment> {
  @Subcomponent.Factory
  interface Builder extends AndroidInjector.Factory<SelectTrackIconFragment> { }
}
