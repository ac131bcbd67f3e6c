package com.brirevik.spire.network.di;

import com.brirevik.spire.network.ui.DeviceWifiPasswordActivity;
import dagger.android.AndroidInjector;

/**
 * Injector for DeviceWifiPasswordActivity; Builder's create receives the activity to inject.
 */
public interface DeviceWifiPasswordSubcomponent extends AndroidInjector<DeviceWifiPasswordActivity> {

  interface Builder extends AndroidInjector.Factory<DeviceWifiPasswordActivity> {
  }
}
