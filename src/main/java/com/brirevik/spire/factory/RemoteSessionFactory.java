/*
 * Builds a HeaderViewModel from two collaborators, a ConnectionStatus and an AnalyticsManager.
 * get() resolves both providers and passes them, in that order, to createInstance.
 */
package com.brirevik.spire.factory;

import com.brirevik.spire.analytics.manager.AnalyticsManager;
import com.brirevik.spire.remote.ConnectionStatus;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds {@link HeaderViewModel} instances from their providers.
 */
public final class RemoteSessionFactory implements Factory<HeaderViewModel> {

  /**
   * Supplies the ConnectionStatus, which is the first HeaderViewModel argument.
   */
  private final Provider<ConnectionStatus> remoteProvider;

  /**
   * Supplies the AnalyticsManager, which is the second argument.
   */
  private final Provider<AnalyticsManager> contextProvider;

  public RemoteSessionFactory(Provider<ConnectionStatus> remoteProvider, Provider<AnalyticsManager> contextProvider) {
    this.remoteProvider = remoteProvider;
    this.contextProvider = contextProvider;
  }

  public static RemoteSessionFactory create(Provider<ConnectionStatus> remoteProvider, Provider<AnalyticsManager> contextProvider) {
    return new RemoteSessionFactory(remoteProvider, contextProvider);
  }

  public static HeaderViewModel createInstance(ConnectionStatus remoteProvider, AnalyticsManager contextProvider) {
    return new HeaderViewModel(remoteProvider, contextProvider);
  }

  @Override
  public HeaderViewModel get() {
    // Resolves both providers on every call and returns a new HeaderViewModel each time.
    return createInstance(remoteProvider.get(), contextProvider.get());
  }
}
