/*
 * Dagger subcomponent that injects a WelcomeActivity; its nested factory receives the activity and
 * builds the injector.
 */
package com.brirevik.spire.devices.di;

import com.brirevik.spire.launch.ui.WelcomeActivity;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface WelcomeActivitySubcomponent extends AndroidInjector<WelcomeActivity> {

  @Subcomponent.Factory
  interface Builder extends AndroidInjector.Factory<WelcomeActivity> {
  }
}
