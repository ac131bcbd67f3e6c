/*
 * Supplies WifiConnectionManager to Dagger from the platform WifiManager and a WifiStateLiveData
 * via NetworkModule.provideWifiConnectionMonitor. get() resolves both providers on each call,
 * WifiManager first, and passes them to the module in that order.
 */
package com.brirevik.spire.network.di;

import android.net.wifi.WifiManager;
import com.brirevik.spire.network.connection.WifiConnectionManager;
import com.brirevik.spire.network.data.networkstate.WifiStateLiveData;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class WifiControllerFactory implements Factory<WifiConnectionManager> {
  private final Provider<WifiManager> wifiManagerProvider;

  /**
   * Supplies the WifiStateLiveData, the module's second argument.
   */
  private final Provider<WifiStateLiveData> stateProvider;

  public WifiControllerFactory(Provider<WifiManager> wifiManagerProvider,
      Provider<WifiStateLiveData> stateProvider) {
    this.wifiManagerProvider = wifiManagerProvider;
    this.stateProvider = stateProvider;
  }

  public static WifiControllerFactory create(Provider<WifiManager> wifiManagerProvider,
      Provider<WifiStateLiveData> stateProvider) {
    return new WifiControllerFactory(wifiManagerProvider, stateProvider);
  }

  /**
   * A null result from the module throws NullPointerException with the given message, so callers
   * never receive null.
   */
  public static WifiConnectionManager provideWifiController(WifiManager wifiManager,
      WifiStateLiveData state) {
    return Preconditions.checkNotNull(NetworkModule.INSTANCE.provideWifiConnectionMonitor(wifiManager, state), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public WifiConnectionManager get() {
    return provideWifiController(this.wifiManagerProvider.get(), this.stateProvider.get());
  }
}
