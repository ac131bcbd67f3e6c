/*
 * Builds an EnableWifiViewModel from the Android WifiManager, reading the provider on each get
 * call and constructing a new view model every time.
 */
package com.brirevik.spire.network.viewmodel;

import android.net.wifi.WifiManager;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class WifiClientFactory implements Factory<EnableWifiViewModel> {
  private final Provider<WifiManager> wifiManagerProvider;

  public WifiClientFactory(Provider<WifiManager> wifiManagerProvider) {
    this.wifiManagerProvider = wifiManagerProvider;
  }

  public static WifiClientFactory create(Provider<WifiManager> wifiManagerProvider) {
    return new WifiClientFactory(wifiManagerProvider);
  }

  /**
   * Lets callers that already hold a WifiManager build the view model without a provider.
   */
  public static EnableWifiViewModel newInstance(WifiManager wifiManager) {
    return new EnableWifiViewModel(wifiManager);
  }

  @Override
  public EnableWifiViewModel get() {
    return newInstance(wifiManagerProvider.get());
  }
}
