/*
 * Produces a BluetoothConnectionAndPairingManager from an RxBleClient, AppSettings and a Moshi
 * instance via BluetoothModule.INSTANCE.provideBluetoothRepository. The field contextProvider and
 * the parameter context carry the RxBleClient, and cacheProvider carries the AppSettings. create()
 * and provideStateStore() are static, so callers can build the factory or the value without an
 * instance. get() combines them by resolving the providers and calling the static method each
 * time.
 */
package com.brirevik.spire.bluetooth.di;

import com.squareup.moshi.Moshi;

import com.brirevik.spire.ble.scan.BluetoothConnectionAndPairingManager;
import com.brirevik.spire.prefs.AppSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.polidea.rxandroidble2.RxBleClient;

import javax.inject.Provider;

public final class StateStoreFactory implements Factory<BluetoothConnectionAndPairingManager> {
  private final Provider<RxBleClient> contextProvider;

  private final Provider<AppSettings> cacheProvider;

  private final Provider<Moshi> moshiProvider;

  public StateStoreFactory(Provider<RxBleClient> contextProvider, Provider<AppSettings> cacheProvider,
      Provider<Moshi> moshiProvider) {
    this.contextProvider = contextProvider;
    this.cacheProvider = cacheProvider;
    this.moshiProvider = moshiProvider;
  }

  public static StateStoreFactory create(Provider<RxBleClient> contextProvider,
      Provider<AppSettings> cacheProvider, Provider<Moshi> moshiProvider) {
    return new StateStoreFactory(contextProvider, cacheProvider, moshiProvider);
  }

  public static BluetoothConnectionAndPairingManager provideStateStore(RxBleClient context,
      AppSettings cache, Moshi moshi) {
    // If the module returns null, the call fails at once with a NullPointerException instead of
    // being injected.
    return Preconditions.checkNotNull(BluetoothModule.INSTANCE.provideBluetoothRepository(context, cache, moshi), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public BluetoothConnectionAndPairingManager get() {
    // Providers are queried left to right: the RxBleClient provider, then settings, then the Moshi provider.
    return provideStateStore(contextProvider.get(), cacheProvider.get(), moshiProvider.get());
  }
}
