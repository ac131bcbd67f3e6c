/*
 * Supplies a LiveData of NetworkState to Dagger by taking a WifiStateLiveData from its provider
 * and passing it to NetworkModule.provideWifiNetworkStateData.
 */
package com.brirevik.spire.network.di;

import androidx.lifecycle.LiveData;
import com.brirevik.spire.network.data.networkstate.NetworkState;
import com.brirevik.spire.network.data.networkstate.WifiStateLiveData;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class NetworkStatusLiveDataFactory implements Factory<LiveData<NetworkState>> {
  /**
   * Supplies the WifiStateLiveData that is the module's only input.
   */
  private final Provider<WifiStateLiveData> monitorProvider;

  public NetworkStatusLiveDataFactory(Provider<WifiStateLiveData> monitorProvider) {
    this.monitorProvider = monitorProvider;
  }

  public static NetworkStatusLiveDataFactory create(Provider<WifiStateLiveData> monitorProvider) {
    return new NetworkStatusLiveDataFactory(monitorProvider);
  }

  /**
   * Throws NullPointerException with the given message when the module returns null.
   */
  public static LiveData<NetworkState> provideNetworkStatusLiveData(
      WifiStateLiveData monitor) {
    return Preconditions.checkNotNull(NetworkModule.INSTANCE.provideWifiNetworkStateData(monitor), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public LiveData<NetworkState> get() {
    // Resolves the monitor on each call.
    return provideNetworkStatusLiveData(this.monitorProvider.get());
  }
}
