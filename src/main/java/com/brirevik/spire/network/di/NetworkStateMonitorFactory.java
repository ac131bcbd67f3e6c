/*
 * Supplies WifiNetworkLiveData to Dagger from four inputs: a Context, the ConnectivityManager, a
 * NetworkStateChecker and a WifiLockHolder, all passed to
 * NetworkModule.provideInternetWifiNetworkState. get() resolves the providers in that order on
 * each call; the static create and provideNetworkStateMonitor methods expose the same wiring for
 * callers that hold providers or ready values.
 */
package com.brirevik.spire.network.di;

import android.content.Context;
import android.net.ConnectivityManager;
import com.brirevik.spire.common.network.NetworkStateChecker;
import com.brirevik.spire.common.network.WifiLockHolder;
import com.brirevik.spire.network.data.networkstate.WifiNetworkLiveData;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class NetworkStateMonitorFactory implements Factory<WifiNetworkLiveData> {
  private final Provider<Context> contextProvider;

  private final Provider<ConnectivityManager> connectivityManagerProvider;

  /**
   * Supplies the NetworkStateChecker, the module's third argument.
   */
  private final Provider<NetworkStateChecker> settingsProvider;

  /**
   * Supplies the WifiLockHolder, the module's fourth argument.
   */
  private final Provider<WifiLockHolder> wifiSettingsProvider;

  public NetworkStateMonitorFactory(Provider<Context> contextProvider,
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<NetworkStateChecker> settingsProvider,
      Provider<WifiLockHolder> wifiSettingsProvider) {
    this.contextProvider = contextProvider;
    this.connectivityManagerProvider = connectivityManagerProvider;
    this.settingsProvider = settingsProvider;
    this.wifiSettingsProvider = wifiSettingsProvider;
  }

  public static NetworkStateMonitorFactory create(Provider<Context> contextProvider,
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<NetworkStateChecker> settingsProvider,
      Provider<WifiLockHolder> wifiSettingsProvider) {
    return new NetworkStateMonitorFactory(contextProvider, connectivityManagerProvider, settingsProvider, wifiSettingsProvider);
  }

  /**
   * Argument order must match the module method: context, connectivity manager, checker, lock
   * holder. A null result throws NullPointerException with the given message.
   */
  public static WifiNetworkLiveData provideNetworkStateMonitor(Context context,
      ConnectivityManager connectivityManager, NetworkStateChecker networkStateChecker,
      WifiLockHolder wifiLockHolder) {
    return Preconditions.checkNotNull(NetworkModule.INSTANCE.provideInternetWifiNetworkState(context, connectivityManager, networkStateChecker, wifiLockHolder), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public WifiNetworkLiveData get() {
    // Each provider is read on every call, in parameter order.
    return provideNetworkStateMonitor(this.contextProvider.get(), this.connectivityManagerProvider.get(), this.settingsProvider.get(), this.wifiSettingsProvider.get());
  }
}
