/*
 * Supplies NetworkConnector to Dagger by pulling a ConnectionProcessManager and a
 * NetworkConnectionManager from their providers and delegating to
 * NetworkModule.provideNetworkConnector. get() resolves both providers on each call, and the
 * static provide method wraps the module result in a null check.
 */
package com.brirevik.spire.network.di;

import com.brirevik.spire.network.connection.ConnectionProcessManager;
import com.brirevik.spire.network.connection.NetworkConnectionManager;
import com.brirevik.spire.network.connection.NetworkConnector;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ConnectionRepositoryFactory implements Factory<NetworkConnector> {
  private final Provider<ConnectionProcessManager> sourceProvider;

  /**
   * Supplies the NetworkConnectionManager, the module's second argument.
   */
  private final Provider<NetworkConnectionManager> mapperProvider;

  public ConnectionRepositoryFactory(Provider<ConnectionProcessManager> sourceProvider,
      Provider<NetworkConnectionManager> mapperProvider) {
    this.sourceProvider = sourceProvider;
    this.mapperProvider = mapperProvider;
  }

  public static ConnectionRepositoryFactory create(
      Provider<ConnectionProcessManager> sourceProvider,
      Provider<NetworkConnectionManager> mapperProvider) {
    return new ConnectionRepositoryFactory(sourceProvider, mapperProvider);
  }

  /**
   * Throws NullPointerException with the stated message if the module returns null, so a
   * NetworkConnector from here is never null.
   */
  public static NetworkConnector provideConnectionRepository(
      ConnectionProcessManager source, NetworkConnectionManager mapper) {
    return Preconditions.checkNotNull(NetworkModule.INSTANCE.provideNetworkConnector(source, mapper), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public NetworkConnector get() {
    return provideConnectionRepository(this.sourceProvider.get(), this.mapperProvider.get());
  }
}
