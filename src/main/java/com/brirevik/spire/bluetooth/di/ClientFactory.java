/*
 * Turns a Context from its provider into an RxBleClient through
 * BluetoothModule.INSTANCE.provideRxBleClient. get() resolves the context again on every call and
 * asks the module each time.
 */
package com.brirevik.spire.bluetooth.di;

import android.content.Context;

import com.polidea.rxandroidble2.RxBleClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies the RxBleClient value that the Bluetooth factories here take as a dependency.
 */
public final class ClientFactory implements Factory<RxBleClient> {
  private final Provider<Context> contextProvider;

  public ClientFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static ClientFactory create(Provider<Context> contextProvider) {
    return new ClientFactory(contextProvider);
  }

  public static RxBleClient provideClient(Context context) {
    // If the module returns a null client, this throws with this message instead of passing null
    // to the Bluetooth factories that depend on it.
    return Preconditions.checkNotNull(BluetoothModule.INSTANCE.provideRxBleClient(context), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public RxBleClient get() {
    return provideClient(contextProvider.get());
  }
}
