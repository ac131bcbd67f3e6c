/*
 * Builds a NetworkConnectionManager by calling its constructor directly with a
 * ConnectivityManager, a NetworkStateChecker and a NetworkRequestFactory, so no null check is
 * needed because a constructor never returns null. The providers are stored at construction, and
 * each get reads all three and delegates to newInstance. Code that already holds the three values
 * can call newInstance directly.
 */
package com.brirevik.spire.network.connection;

import android.net.ConnectivityManager;

import com.brirevik.spire.common.network.NetworkRequestFactory;
import com.brirevik.spire.common.network.NetworkStateChecker;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ConnectivityObserverFactory implements Factory<NetworkConnectionManager> {
  /**
   * Source of the Android ConnectivityManager, the first constructor argument.
   */
  private final Provider<ConnectivityManager> connectivityManagerProvider;

  /**
   * Source of the NetworkStateChecker, the second constructor argument.
   */
  private final Provider<NetworkStateChecker> networkMonitorProvider;

  /**
   * Source of the NetworkRequestFactory, the third constructor argument.
   */
  private final Provider<NetworkRequestFactory> connectivityHelperProvider;

  public ConnectivityObserverFactory(Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<NetworkStateChecker> networkMonitorProvider,
      Provider<NetworkRequestFactory> connectivityHelperProvider) {
    this.connectivityManagerProvider = connectivityManagerProvider;
    this.networkMonitorProvider = networkMonitorProvider;
    this.connectivityHelperProvider = connectivityHelperProvider;
  }

  public static ConnectivityObserverFactory create(
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<NetworkStateChecker> networkMonitorProvider,
      Provider<NetworkRequestFactory> connectivityHelperProvider) {
    return new ConnectivityObserverFactory(connectivityManagerProvider, networkMonitorProvider, connectivityHelperProvider);
  }

  public static NetworkConnectionManager newInstance(ConnectivityManager connectivityManager,
      NetworkStateChecker networkMonitor, NetworkRequestFactory connectivityHelper) {
    return new NetworkConnectionManager(connectivityManager, networkMonitor, connectivityHelper);
  }

  @Override
  public NetworkConnectionManager get() {
    // A new NetworkConnectionManager is constructed on every call.
    return newInstance(connectivityManagerProvider.get(), networkMonitorProvider.get(), connectivityHelperProvider.get());
  }
}
