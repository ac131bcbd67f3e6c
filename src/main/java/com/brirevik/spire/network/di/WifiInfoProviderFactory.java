/*
 * Supplies WifiLockHolder to Dagger by taking the platform WifiManager from its provider and
 * passing it to NetworkModule.provideWifiLockUtils.
 */
package com.brirevik.spire.network.di;

import android.net.wifi.WifiManager;
import com.brirevik.spire.common.network.WifiLockHolder;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class WifiInfoProviderFactory implements Factory<WifiLockHolder> {
  private final Provider<WifiManager> wifiManagerProvider;

  public WifiInfoProviderFactory(Provider<WifiManager> wifiManagerProvider) {
    this.wifiManagerProvider = wifiManagerProvider;
  }

  public static WifiInfoProviderFactory create(Provider<WifiManager> wifiManagerProvider) {
    return new WifiInfoProviderFactory(wifiManagerProvider);
  }

  /**
   * Throws NullPointerException with the given message if the module returns null.
   */
  public static WifiLockHolder provideWifiInfo(WifiManager wifiManager) {
    return Preconditions.checkNotNull(NetworkModule.INSTANCE.provideWifiLockUtils(wifiManager), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public WifiLockHolder get() {
    // Resolves the WifiManager on every call before delegating.
    return provideWifiInfo(this.wifiManagerProvider.get());
  }
}
