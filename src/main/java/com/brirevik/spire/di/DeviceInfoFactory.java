/*
 * Supplies a LeakCanaryConfig from AppModule.INSTANCE.provideDeviceDiscovery, which needs no
 * dependencies. For that reason, create() hands out one shared factory instead of a new one.
 */
package com.brirevik.spire.di;

import com.brirevik.spire.h.leak.LeakCanaryConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DeviceInfoFactory implements Factory<LeakCanaryConfig> {
  public static DeviceInfoFactory create() {
    return DeviceInfoFactory.InstanceHolder.INSTANCE;
  }

  public static LeakCanaryConfig provideDeviceInfo() {
    return Preconditions.checkNotNull(AppModule.INSTANCE.provideDeviceDiscovery(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public LeakCanaryConfig get() {
    return provideDeviceInfo();
  }

  /**
   * This is a lazily built singleton holder: INSTANCE is created when create() first loads this
   * class.
   */
  private static final class InstanceHolder {
    private static final DeviceInfoFactory INSTANCE = new DeviceInfoFactory();
  }
}
