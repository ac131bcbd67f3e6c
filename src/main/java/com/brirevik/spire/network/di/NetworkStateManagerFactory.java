/*
 * Supplies CellularNetworkLiveData to Dagger from a ConnectivityManager and a NetworkStateChecker
 * via NetworkModule.provideCellularNetworkState. The static create and provide methods let callers
 * use either providers or ready values, and get() links them by resolving both providers per call.
 */
package com.brirevik.spire.network.di;

import android.net.ConnectivityManager;
import com.brirevik.spire.common.network.NetworkStateChecker;
import com.brirevik.spire.network.data.networkstate.CellularNetworkLiveData;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class NetworkStateManagerFactory implements Factory<CellularNetworkLiveData> {
  private final Provider<ConnectivityManager> connectivityManagerProvider;

  /**
   * Supplies the NetworkStateChecker passed as the module's second argument.
   */
  private final Provider<NetworkStateChecker> settingsProvider;

  public NetworkStateManagerFactory(Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<NetworkStateChecker> settingsProvider) {
    this.connectivityManagerProvider = connectivityManagerProvider;
    this.settingsProvider = settingsProvider;
  }

  public static NetworkStateManagerFactory create(
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<NetworkStateChecker> settingsProvider) {
    return new NetworkStateManagerFactory(connectivityManagerProvider, settingsProvider);
  }

  /**
   * Throws NullPointerException with the stated message if the module returns null, so the binding
   * never yields null.
   */
  public static CellularNetworkLiveData provideNetworkStateManager(
      ConnectivityManager connectivityManager, NetworkStateChecker networkStateChecker) {
    return Preconditions.checkNotNull(NetworkModule.INSTANCE.provideCellularNetworkState(connectivityManager, networkStateChecker), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public CellularNetworkLiveData get() {
    return provideNetworkStateManager(this.connectivityManagerProvider.get(), this.settingsProvider.get());
  }
}
