/*
 * Supplies ConnectionSignals to Dagger by taking a NetworkStateChecker from its provider and
 * passing it to NetworkModule.provideCellularLiveData.
 */
package com.brirevik.spire.network.di;

import com.brirevik.spire.common.network.NetworkStateChecker;
import com.brirevik.spire.network.data.connectivity.ConnectionSignals;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class NetworkInfoFactory implements Factory<ConnectionSignals> {
  /**
   * Holds the NetworkStateChecker provider, the only input of this binding.
   */
  private final Provider<NetworkStateChecker> settingsProvider;

  public NetworkInfoFactory(Provider<NetworkStateChecker> settingsProvider) {
    this.settingsProvider = settingsProvider;
  }

  public static NetworkInfoFactory create(Provider<NetworkStateChecker> settingsProvider) {
    return new NetworkInfoFactory(settingsProvider);
  }

  /**
   * Throws NullPointerException with the given message when the module returns null.
   */
  public static ConnectionSignals provideNetworkInfo(NetworkStateChecker networkStateChecker) {
    return Preconditions.checkNotNull(NetworkModule.INSTANCE.provideCellularLiveData(networkStateChecker), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public ConnectionSignals get() {
    // Resolves the checker on every call before delegating.
    return provideNetworkInfo(this.settingsProvider.get());
  }
}
