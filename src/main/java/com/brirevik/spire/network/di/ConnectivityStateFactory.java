/*
 * Supplies NetworkStateChecker to Dagger from the platform ConnectivityManager and WifiManager,
 * delegating construction to NetworkModule.provideNetworkStateUtils. get() pulls both managers
 * from their providers on each call and passes them on in that order.
 */
package com.brirevik.spire.network.di;

import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import com.brirevik.spire.common.network.NetworkStateChecker;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ConnectivityStateFactory implements Factory<NetworkStateChecker> {
  private final Provider<ConnectivityManager> connectivityManagerProvider;

  private final Provider<WifiManager> wifiManagerProvider;

  public ConnectivityStateFactory(Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<WifiManager> wifiManagerProvider) {
    this.connectivityManagerProvider = connectivityManagerProvider;
    this.wifiManagerProvider = wifiManagerProvider;
  }

  public static ConnectivityStateFactory create(
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<WifiManager> wifiManagerProvider) {
    return new ConnectivityStateFactory(connectivityManagerProvider, wifiManagerProvider);
  }

  /**
   * Fails with NullPointerException and the given message if the module returns null, rather than
   * passing null into the graph.
   */
  public static NetworkStateChecker provideConnectivityState(
      ConnectivityManager connectivityManager, WifiManager wifiManager) {
    return Preconditions.checkNotNull(NetworkModule.INSTANCE.provideNetworkStateUtils(connectivityManager, wifiManager), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public NetworkStateChecker get() {
    // ConnectivityManager is resolved before WifiManager, matching the module's parameter order.
    return provideConnectivityState(this.connectivityManagerProvider.get(), this.wifiManagerProvider.get());
  }
}
