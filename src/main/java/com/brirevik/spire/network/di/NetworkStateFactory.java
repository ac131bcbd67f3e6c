/*
 * Supplies a WifiStateLiveData through NetworkModule.provideWifiNetworkState, which takes an
 * Android Context, the ConnectivityManager, a NetworkStateChecker and a WifiLockHolder. The four
 * providers are kept from construction, and each get reads them once, in parameter order. The
 * values then go through the static provide method, which turns a null module result into
 * NullPointerException.
 */
package com.brirevik.spire.network.di;

import android.content.Context;
import android.net.ConnectivityManager;

import com.brirevik.spire.common.network.NetworkStateChecker;
import com.brirevik.spire.common.network.WifiLockHolder;
import com.brirevik.spire.network.data.networkstate.WifiStateLiveData;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class NetworkStateFactory implements Factory<WifiStateLiveData> {
  /**
   * Source of the Context, the module's first argument.
   */
  private final Provider<Context> contextProvider;

  /**
   * Source of the ConnectivityManager, the module's second argument.
   */
  private final Provider<ConnectivityManager> connectivityManagerProvider;

  /**
   * Source of the NetworkStateChecker, the module's third argument.
   */
  private final Provider<NetworkStateChecker> networkMonitorProvider;

  /**
   * Source of the WifiLockHolder, the module's fourth argument.
   */
  private final Provider<WifiLockHolder> networkStateSourceProvider;

  public NetworkStateFactory(Provider<Context> contextProvider,
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<NetworkStateChecker> networkMonitorProvider,
      Provider<WifiLockHolder> networkStateSourceProvider) {
    this.contextProvider = contextProvider;
    this.connectivityManagerProvider = connectivityManagerProvider;
    this.networkMonitorProvider = networkMonitorProvider;
    this.networkStateSourceProvider = networkStateSourceProvider;
  }

  public static NetworkStateFactory create(Provider<Context> contextProvider,
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<NetworkStateChecker> networkMonitorProvider,
      Provider<WifiLockHolder> networkStateSourceProvider) {
    return new NetworkStateFactory(contextProvider, connectivityManagerProvider, networkMonitorProvider, networkStateSourceProvider);
  }

  /**
   * Callable directly when all four values are at hand, bypassing the providers.
   */
  public static WifiStateLiveData provideNetworkState(Context context,
      ConnectivityManager connectivityManager, NetworkStateChecker networkMonitor,
      WifiLockHolder networkStateSource) {
    return Preconditions.checkNotNull(NetworkModule.INSTANCE.provideWifiNetworkState(context, connectivityManager, networkMonitor, networkStateSource), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public WifiStateLiveData get() {
    // No instance is kept here, so repeated calls return whatever the module builds each time.
    return provideNetworkState(contextProvider.get(), connectivityManagerProvider.get(), networkMonitorProvider.get(), networkStateSourceProvider.get());
  }
}
