/*
 * Dagger subcomponent that injects a LaunchActivity; the nested LaunchActivityInject factory
 * receives the activity and builds the injector.
 */
package com.brirevik.spire.devices.di;

import com.brirevik.spire.launch.ui.LaunchActivity;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface LaunchActivitySubcomponent extends AndroidInjector<LaunchActivity> {

  @Subcomponent.Factory
  interface LaunchActivityInject extends AndroidInjector.Factory<LaunchActivity> {

  }
}
