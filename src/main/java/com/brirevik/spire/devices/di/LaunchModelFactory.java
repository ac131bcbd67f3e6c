/*
 * Supplies DeviceStatus to Dagger by pulling AppSettings and a SpireDeviceStore from their
 * providers and handing them to ConfigModule.provideDeviceStatus. The static create and
 * provideLaunchModel methods let callers use either providers or ready values, and get() joins the
 * two.
 */
package com.brirevik.spire.devices.di;

import com.brirevik.spire.devices.state.DeviceStatus;
import com.brirevik.spire.remote.devices.SpireDeviceStore;
import com.brirevik.spire.prefs.AppSettings;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class LaunchModelFactory implements Factory<DeviceStatus> {
  private final Provider<AppSettings> preferencesProvider;

  private final Provider<SpireDeviceStore> remoteProvider;

  public LaunchModelFactory(Provider<AppSettings> preferencesProvider,
      Provider<SpireDeviceStore> remoteProvider) {
    this.preferencesProvider = preferencesProvider;
    this.remoteProvider = remoteProvider;
  }

  public static LaunchModelFactory create(Provider<AppSettings> preferencesProvider,
      Provider<SpireDeviceStore> remoteProvider) {
    return new LaunchModelFactory(preferencesProvider, remoteProvider);
  }

  /**
   * Throws NullPointerException with the given message if the module returns null, so consumers
   * never receive a null DeviceStatus.
   */
  public static DeviceStatus provideLaunchModel(AppSettings preferences, SpireDeviceStore remote) {
    return Preconditions.checkNotNull(ConfigModule.INSTANCE.provideDeviceStatus(preferences, remote), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public DeviceStatus get() {
    return provideLaunchModel(this.preferencesProvider.get(), this.remoteProvider.get());
  }
}
