/*
 * Looks up an Android WifiManager for a Context via AppModule.INSTANCE.provideWifiManager. get()
 * fetches the context from its provider on each call and then calls the static method.
 */
package com.brirevik.spire.di;

import android.content.Context;
import android.net.wifi.WifiManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class WifiManagerFactory implements Factory<WifiManager> {
  private final Provider<Context> contextProvider;

  public WifiManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static WifiManagerFactory create(Provider<Context> contextProvider) {
    return new WifiManagerFactory(contextProvider);
  }

  public static WifiManager provideWifiManager(Context context) {
    // If the module returns a null manager, this throws a NullPointerException with this message.
    return Preconditions.checkNotNull(AppModule.INSTANCE.provideWifiManager(context), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public WifiManager get() {
    return provideWifiManager(contextProvider.get());
  }
}
