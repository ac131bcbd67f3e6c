package com.brirevik.spire.factory;

import com.brirevik.spire.analytics.manager.AnalyticsManager;
import com.brirevik.spire.remote.ConnectionStatus;

/**
 * Builds {@link HeaderViewModel} instances from their providers.
 */
public final class RemoteSessionFactory implements f.a.d_2<HeaderViewModel> {

  private final h.a.a<ConnectionStatus> remoteProvider;

  private final h.a.a<AnalyticsManager> contextProvider;

  public RemoteSessionFactory(h.a.a<ConnectionStatus> remoteProvider, h.a.a<AnalyticsManager> contextProvider) {
    this.remoteProvider = remoteProvider;
    this.contextProvider = contextProvider;
  }

  public static RemoteSessionFactory create(h.a.a<ConnectionStatus> remoteProvider, h.a.a<AnalyticsManager> contextProvider) {
    return new RemoteSessionFactory(remoteProvider, contextProvider);
  }

  /**
   * contextProvider carries the AnalyticsManager. Argument order follows the HeaderViewModel
   * constructor.
   */
  public static HeaderViewModel createInstance(ConnectionStatus remoteProvider, AnalyticsManager contextProvider) {
    return new HeaderViewModel(remoteProvider, contextProvider);
  }

  @Override
  public HeaderViewModel get() {
    // Both sources are resolved on every call, so each get() returns a new HeaderViewModel.
    return createInstance(remoteProvider.get(), contextProvider.get());
  }
}
