/*
 * Dagger subcomponent that injects a DeviceWifiPasswordActivity; its nested factory receives the
 * activity and builds the injector.
 */
package com.brirevik.spire.network.di;

import com.brirevik.spire.network.ui.DeviceWifiPasswordActivity;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface DeviceWifiPasswordSubcomponent extends AndroidInjector<DeviceWifiPasswordActivity> {

  @Subcomponent.Factory
  interface Builder extends AndroidInjector.Factory<DeviceWifiPasswordActivity> {
  }
}
