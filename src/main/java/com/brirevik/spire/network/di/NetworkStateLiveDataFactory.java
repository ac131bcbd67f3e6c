/*
 * Supplies a LiveData of NetworkState to Dagger by combining a WifiNetworkLiveData and a
 * CellularNetworkLiveData through NetworkModule.provideInternetNetworkState. get() pulls the Wi-Fi
 * source first and the cellular source second, matching the module's parameter order.
 */
package com.brirevik.spire.network.di;

import androidx.lifecycle.LiveData;
import com.brirevik.spire.network.data.networkstate.CellularNetworkLiveData;
import com.brirevik.spire.network.data.networkstate.NetworkState;
import com.brirevik.spire.network.data.networkstate.WifiNetworkLiveData;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class NetworkStateLiveDataFactory implements Factory<LiveData<NetworkState>> {
  /**
   * Supplies the WifiNetworkLiveData, the module's first argument.
   */
  private final Provider<WifiNetworkLiveData> stateProvider;

  /**
   * Supplies the CellularNetworkLiveData, the module's second argument.
   */
  private final Provider<CellularNetworkLiveData> managerProvider;

  public NetworkStateLiveDataFactory(Provider<WifiNetworkLiveData> stateProvider,
      Provider<CellularNetworkLiveData> managerProvider) {
    this.stateProvider = stateProvider;
    this.managerProvider = managerProvider;
  }

  public static NetworkStateLiveDataFactory create(
      Provider<WifiNetworkLiveData> stateProvider,
      Provider<CellularNetworkLiveData> managerProvider) {
    return new NetworkStateLiveDataFactory(stateProvider, managerProvider);
  }

  /**
   * A null result from the module raises NullPointerException with the given message, so the
   * binding never yields null LiveData.
   */
  public static LiveData<NetworkState> provideNetworkStateLiveData(
      WifiNetworkLiveData state, CellularNetworkLiveData manager) {
    return Preconditions.checkNotNull(NetworkModule.INSTANCE.provideInternetNetworkState(state, manager), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public LiveData<NetworkState> get() {
    return provideNetworkStateLiveData(this.stateProvider.get(), this.managerProvider.get());
  }
}
