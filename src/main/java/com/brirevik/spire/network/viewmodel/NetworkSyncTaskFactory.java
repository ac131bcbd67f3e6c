/*
 * Builds an InternetConnectionViewModel by calling its constructor with AppSettings, an
 * InternetConnectionProcessManager and ConnectionSignals. The providers are captured at
 * construction and read on every get call, in that order, before newInstance constructs a fresh
 * view model.
 */
package com.brirevik.spire.network.viewmodel;

import com.brirevik.spire.network.connection.InternetConnectionProcessManager;
import com.brirevik.spire.prefs.AppSettings;
import com.brirevik.spire.network.data.connectivity.ConnectionSignals;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class NetworkSyncTaskFactory implements Factory<InternetConnectionViewModel> {
  /**
   * Source of the AppSettings, the first constructor argument.
   */
  private final Provider<AppSettings> remoteConfigProvider;

  /**
   * Source of the InternetConnectionProcessManager, the second constructor argument.
   */
  private final Provider<InternetConnectionProcessManager> remoteSessionProvider;

  /**
   * Source of the ConnectionSignals, the third constructor argument.
   */
  private final Provider<ConnectionSignals> networkDataSourceProvider;

  public NetworkSyncTaskFactory(Provider<AppSettings> remoteConfigProvider,
      Provider<InternetConnectionProcessManager> remoteSessionProvider,
      Provider<ConnectionSignals> networkDataSourceProvider) {
    this.remoteConfigProvider = remoteConfigProvider;
    this.remoteSessionProvider = remoteSessionProvider;
    this.networkDataSourceProvider = networkDataSourceProvider;
  }

  public static NetworkSyncTaskFactory create(Provider<AppSettings> remoteConfigProvider,
      Provider<InternetConnectionProcessManager> remoteSessionProvider,
      Provider<ConnectionSignals> networkDataSourceProvider) {
    return new NetworkSyncTaskFactory(remoteConfigProvider, remoteSessionProvider, networkDataSourceProvider);
  }

  /**
   * Callers that hold the three values can build the view model here without any provider.
   */
  public static InternetConnectionViewModel newInstance(AppSettings remoteConfig,
      InternetConnectionProcessManager remoteSession, ConnectionSignals networkDataSource) {
    return new InternetConnectionViewModel(remoteConfig, remoteSession, networkDataSource);
  }

  @Override
  public InternetConnectionViewModel get() {
    // Each call constructs a new view model.
    return newInstance(remoteConfigProvider.get(), remoteSessionProvider.get(), networkDataSourceProvider.get());
  }
}
