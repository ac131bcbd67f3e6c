/*
 * Builds a NetworkBinder from an Android ConnectivityManager and a NetworkStateChecker by calling
 * its constructor directly. Each get reads both providers again and goes through newInstance, so
 * every call yields a new NetworkBinder.
 */
package com.brirevik.spire.network.connection;

import android.net.ConnectivityManager;

import com.brirevik.spire.common.network.NetworkStateChecker;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ConnectivityWatcherFactory implements Factory<NetworkBinder> {
  /**
   * Source of the ConnectivityManager, the first constructor argument.
   */
  private final Provider<ConnectivityManager> connectivityManagerProvider;

  /**
   * Source of the NetworkStateChecker, the second constructor argument.
   */
  private final Provider<NetworkStateChecker> networkMonitorProvider;

  public ConnectivityWatcherFactory(Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<NetworkStateChecker> networkMonitorProvider) {
    this.connectivityManagerProvider = connectivityManagerProvider;
    this.networkMonitorProvider = networkMonitorProvider;
  }

  public static ConnectivityWatcherFactory create(
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<NetworkStateChecker> networkMonitorProvider) {
    return new ConnectivityWatcherFactory(connectivityManagerProvider, networkMonitorProvider);
  }

  /**
   * Lets callers build the binder from values they already hold, without keeping any providers.
   */
  public static NetworkBinder newInstance(ConnectivityManager connectivityManager,
      NetworkStateChecker networkMonitor) {
    return new NetworkBinder(connectivityManager, networkMonitor);
  }

  @Override
  public NetworkBinder get() {
    return newInstance(connectivityManagerProvider.get(), networkMonitorProvider.get());
  }
}
