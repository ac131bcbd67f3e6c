/*
 * Assembles a BluetoothScanManager from three inputs, a Context, a DeviceScanner and a
 * LocationSettingsChecker, by passing them to
 * BluetoothModule.INSTANCE.provideBluetoothDeviceManager. The field stateProvider holds the
 * scanner and storageProvider holds the location checker. get() resolves all three providers in
 * argument order on each call and forwards them to the static method, which rejects a null result.
 */
package com.brirevik.spire.bluetooth.di;

import android.content.Context;

import com.brirevik.spire.ble.scan.BluetoothScanManager;
import com.brirevik.spire.ble.scan.DeviceScanner;
import com.brirevik.spire.connection.manager.LocationSettingsChecker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class StateRepositoryFactory implements Factory<BluetoothScanManager> {
  private final Provider<Context> contextProvider;

  private final Provider<DeviceScanner> stateProvider;

  private final Provider<LocationSettingsChecker> storageProvider;

  public StateRepositoryFactory(Provider<Context> contextProvider,
      Provider<DeviceScanner> stateProvider,
      Provider<LocationSettingsChecker> storageProvider) {
    this.contextProvider = contextProvider;
    this.stateProvider = stateProvider;
    this.storageProvider = storageProvider;
  }

  public static StateRepositoryFactory create(Provider<Context> contextProvider,
      Provider<DeviceScanner> stateProvider,
      Provider<LocationSettingsChecker> storageProvider) {
    return new StateRepositoryFactory(contextProvider, stateProvider, storageProvider);
  }

  public static BluetoothScanManager provideStateRepository(Context context, DeviceScanner state,
      LocationSettingsChecker storage) {
    // If the module returns null, this throws a NullPointerException with this message instead of
    // injecting null.
    return Preconditions.checkNotNull(BluetoothModule.INSTANCE.provideBluetoothDeviceManager(context, state, storage), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public BluetoothScanManager get() {
    return provideStateRepository(contextProvider.get(), stateProvider.get(), storageProvider.get());
  }
}
