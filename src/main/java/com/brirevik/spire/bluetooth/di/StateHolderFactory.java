package com.brirevik.spire.bluetooth.di;

import e.e.a.c0;

import com.brirevik.spire.ble.scan.DeviceScanner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Produces a DeviceScanner through BluetoothModule.provideBluetoothScanner, once per get().
 */
public final class StateHolderFactory implements Factory<DeviceScanner> {
  private final Provider<c0> clientProvider;

  public StateHolderFactory(Provider<c0> clientProvider) {
    this.clientProvider = clientProvider;
  }

  public static StateHolderFactory create(Provider<c0> clientProvider) {
    return new StateHolderFactory(clientProvider);
  }

  /**
   * A null from the module raises NullPointerException with the message shown.
   */
  public static DeviceScanner provideStateHolder(c0 client) {
    return Preconditions.checkNotNull(BluetoothModule.INSTANCE.provideBluetoothScanner(client), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public DeviceScanner get() {
    return provideStateHolder(clientProvider.get());
  }
}
