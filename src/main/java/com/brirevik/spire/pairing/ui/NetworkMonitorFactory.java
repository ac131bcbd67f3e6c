/*
 * Builds a PairingViewModel around a PairingAndConnectionManager taken from a provider, the type
 * SessionControllerFactory produces, constructing a new view model on every get call.
 */
package com.brirevik.spire.pairing.ui;

import com.brirevik.spire.connection.manager.PairingAndConnectionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NetworkMonitorFactory implements Factory<PairingViewModel> {
  private final Provider<PairingAndConnectionManager> sessionProvider;

  public NetworkMonitorFactory(Provider<PairingAndConnectionManager> sessionProvider) {
    this.sessionProvider = sessionProvider;
  }

  @Override
  public PairingViewModel get() {
    return newInstance(sessionProvider.get());
  }

  public static NetworkMonitorFactory create(Provider<PairingAndConnectionManager> sessionProvider) {
    return new NetworkMonitorFactory(sessionProvider);
  }

  public static PairingViewModel newInstance(PairingAndConnectionManager session) {
    // The manager is passed straight to the constructor with no null check, since a constructor
    // call cannot itself return null.
    return new PairingViewModel(session);
  }
}
