/*
 * Dagger subcomponent that injects a WifiSearchActivity; its nested factory receives the activity
 * and builds the injector.
 */
package com.brirevik.spire.network.di;

import com.brirevik.spire.network.ui.WifiSearchActivity;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface WifiSearchSubcomponent extends AndroidInjector<WifiSearchActivity> {

  @Subcomponent.Factory
  interface Builder extends AndroidInjector.Factory<WifiSearchActivity> {
  }
}
