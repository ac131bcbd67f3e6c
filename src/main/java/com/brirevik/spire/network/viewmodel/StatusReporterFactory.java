/*
 * Builds a StatusReporter from a single PairingAndConnectionManager; each get call reads the
 * provider and constructs a new reporter through newInstance.
 */
package com.brirevik.spire.network.viewmodel;

import com.brirevik.spire.connection.manager.PairingAndConnectionManager;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class StatusReporterFactory implements Factory<StatusReporter> {
  /**
   * Source of the PairingAndConnectionManager handed to the constructor.
   */
  private final Provider<PairingAndConnectionManager> sessionStoreProvider;

  public StatusReporterFactory(Provider<PairingAndConnectionManager> sessionStoreProvider) {
    this.sessionStoreProvider = sessionStoreProvider;
  }

  public static StatusReporterFactory create(
      Provider<PairingAndConnectionManager> sessionStoreProvider) {
    return new StatusReporterFactory(sessionStoreProvider);
  }

  /**
   * Direct construction path for callers that already hold the manager.
   */
  public static StatusReporter newInstance(PairingAndConnectionManager sessionStore) {
    return new StatusReporter(sessionStore);
  }

  @Override
  public StatusReporter get() {
    return newInstance(sessionStoreProvider.get());
  }
}
