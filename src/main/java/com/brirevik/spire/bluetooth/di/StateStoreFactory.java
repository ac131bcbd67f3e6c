package com.brirevik.spire.bluetooth.di;

import com.squareup.moshi.m_2;

import com.brirevik.spire.ble.scan.BluetoothConnectionAndPairingManager;
import com.brirevik.spire.prefs.AppSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import e.e.a.c0;

import javax.inject.Provider;

/**
 * Delegates to BluetoothModule.provideBluetoothRepository, and each get() asks the module again.
 */
public final class StateStoreFactory implements Factory<BluetoothConnectionAndPairingManager> {
  private final Provider<c0> contextProvider;

  private final Provider<AppSettings> cacheProvider;

  private final Provider<m_2> moshiProvider;

  public StateStoreFactory(Provider<c0> contextProvider, Provider<AppSettings> cacheProvider,
      Provider<m_2> moshiProvider) {
    this.contextProvider = contextProvider;
    this.cacheProvider = cacheProvider;
    this.moshiProvider = moshiProvider;
  }

  public static StateStoreFactory create(Provider<c0> contextProvider,
      Provider<AppSettings> cacheProvider, Provider<m_2> moshiProvider) {
    return new StateStoreFactory(contextProvider, cacheProvider, moshiProvider);
  }

  /**
   * A null from the module becomes a NullPointerException here instead of reaching an injection
   * site.
   */
  public static BluetoothConnectionAndPairingManager provideStateStore(c0 context,
      AppSettings cache, m_2 moshi) {
    return Preconditions.checkNotNull(BluetoothModule.INSTANCE.provideBluetoothRepository(context, cache, moshi), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public BluetoothConnectionAndPairingManager get() {
    // Providers are queried left to right: the c0 provider, then settings, then the m_2 provider.
    return provideStateStore(contextProvider.get(), cacheProvider.get(), moshiProvider.get());
  }
}
