/*
 * Builds a ConnectionStatus by calling its constructor with a DeviceWifiScanAndConnectionManager
 * and a PairingAndConnectionManager. Both providers are stored at construction, and every get
 * reads them again and goes through newInstance, so each call returns a new ConnectionStatus.
 */
package com.brirevik.spire.network.viewmodel;

import com.brirevik.spire.connection.manager.PairingAndConnectionManager;
import com.brirevik.spire.network.connection.DeviceWifiScanAndConnectionManager;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * This ConnectionStatus is the class in this package, not
 * com.brirevik.spire.remote.ConnectionStatus used by the di3 factories. The imports decide which
 * one is meant.
 */
public final class ConnectionStatusFactory implements Factory<ConnectionStatus> {
  /**
   * Source of the DeviceWifiScanAndConnectionManager, the first constructor argument.
   */
  private final Provider<DeviceWifiScanAndConnectionManager> connectionPolicyProvider;

  /**
   * Source of the PairingAndConnectionManager, the second constructor argument.
   */
  private final Provider<PairingAndConnectionManager> sessionStoreProvider;

  public ConnectionStatusFactory(
      Provider<DeviceWifiScanAndConnectionManager> connectionPolicyProvider,
      Provider<PairingAndConnectionManager> sessionStoreProvider) {
    this.connectionPolicyProvider = connectionPolicyProvider;
    this.sessionStoreProvider = sessionStoreProvider;
  }

  /**
   * Only wraps the constructor; the providers are not read here.
   */
  public static ConnectionStatusFactory create(
      Provider<DeviceWifiScanAndConnectionManager> connectionPolicyProvider,
      Provider<PairingAndConnectionManager> sessionStoreProvider) {
    return new ConnectionStatusFactory(connectionPolicyProvider, sessionStoreProvider);
  }

  /**
   * Static path for code that already holds both values; no provider is involved.
   */
  public static ConnectionStatus newInstance(
      DeviceWifiScanAndConnectionManager connectionPolicy, PairingAndConnectionManager sessionStore) {
    return new ConnectionStatus(connectionPolicy, sessionStore);
  }

  @Override
  public ConnectionStatus get() {
    return newInstance(connectionPolicyProvider.get(), sessionStoreProvider.get());
  }
}
