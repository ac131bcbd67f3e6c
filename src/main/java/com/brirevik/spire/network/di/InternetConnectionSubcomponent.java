/*
 * Dagger subcomponent that injects an InternetConnectionFragment; its nested factory receives the
 * fragment and builds the injector for it.
 */
package com.brirevik.spire.network.di;

import com.brirevik.spire.network.ui.InternetConnectionFragment;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface InternetConnectionSubcomponent extends AndroidInjector<InternetConnectionFragment> {

  @Subcomponent.Factory
  interface Builder extends AndroidInjector.Factory<InternetConnectionFragment> {
  }
}
