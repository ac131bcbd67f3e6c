/*
 * Supplies BluetoothPairingWorkflowController objects by taking a
 * BluetoothConnectionAndPairingManager and a BluetoothScanManager from their providers and handing
 * both to ServiceModule's provider method. The two providers are stored at construction, and each
 * get call asks each of them for a value at that moment, so this class keeps no instance of its
 * own.
 */
package com.brirevik.spire.di2;

import com.brirevik.spire.ble.scan.BluetoothConnectionAndPairingManager;
import com.brirevik.spire.ble.scan.BluetoothScanManager;
import com.brirevik.spire.connection.manager.BluetoothPairingWorkflowController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ConnectionServiceFactory implements Factory<BluetoothPairingWorkflowController> {
  private final Provider<BluetoothConnectionAndPairingManager> networkInfoProvider;

  private final Provider<BluetoothScanManager> networkPolicyProvider;

  public ConnectionServiceFactory(
      Provider<BluetoothConnectionAndPairingManager> networkInfoProvider, Provider<BluetoothScanManager> networkPolicyProvider) {
    this.networkInfoProvider = networkInfoProvider;
    this.networkPolicyProvider = networkPolicyProvider;
  }

  @Override
  public BluetoothPairingWorkflowController get() {
    // The providers are queried in argument order, the pairing manager before the scan manager.
    return newInstance(networkInfoProvider.get(), networkPolicyProvider.get());
  }

  /**
   * Static counterpart of the constructor; it performs no checks on the providers it is given.
   */
  public static ConnectionServiceFactory create(Provider<BluetoothConnectionAndPairingManager> networkInfoProvider, Provider<BluetoothScanManager> networkPolicyProvider) {
    return new ConnectionServiceFactory(networkInfoProvider, networkPolicyProvider);
  }

  public static BluetoothPairingWorkflowController newInstance(BluetoothConnectionAndPairingManager networkInfo, BluetoothScanManager networkPolicy) {
    // A null result from the module method is not returned: checkNotNull throws a
    // NullPointerException carrying this message.
    return Preconditions.checkNotNull(ServiceModule.INSTANCE.provideBluetoothPairingWorkflowController(networkInfo, networkPolicy), "Cannot return null from a non-@Nullable @Provides method");
  }
}
