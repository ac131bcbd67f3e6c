/*
 * Gets a DeviceScanner by handing an RxBleClient to
 * BluetoothModule.INSTANCE.provideBluetoothScanner. The value produced is the scanner itself, even
 * though the method is named provideStateHolder.
 */
package com.brirevik.spire.bluetooth.di;

import com.polidea.rxandroidble2.RxBleClient;

import com.brirevik.spire.ble.scan.DeviceScanner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class StateHolderFactory implements Factory<DeviceScanner> {
  private final Provider<RxBleClient> clientProvider;

  public StateHolderFactory(Provider<RxBleClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  public static StateHolderFactory create(Provider<RxBleClient> clientProvider) {
    return new StateHolderFactory(clientProvider);
  }

  public static DeviceScanner provideStateHolder(RxBleClient client) {
    return Preconditions.checkNotNull(BluetoothModule.INSTANCE.provideBluetoothScanner(client), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public DeviceScanner get() {
    // Nothing is cached: every get() repeats the client lookup, the module call and the null
    // check.
    return provideStateHolder(clientProvider.get());
  }
}
