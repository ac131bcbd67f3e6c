/*
 * Dagger subcomponent that injects an EulaActivity; its nested factory receives the activity and
 * builds the injector.
 */
package com.brirevik.spire.devices.di;

import com.brirevik.spire.launch.ui.EulaActivity;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface EulaActivitySubcomponent extends AndroidInjector<EulaActivity> {

  @Subcomponent.Factory
  interface Builder extends AndroidInjector.Factory<EulaActivity> {
  }
}
