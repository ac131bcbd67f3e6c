/*
 * Supplies a DeviceWifiScanAndConnectionManager by passing a BluetoothConnectionAndPairingManager
 * from its provider to NetworkModule.provideBluetoothConnector on each get call.
 */
package com.brirevik.spire.network.di;

import com.brirevik.spire.ble.scan.BluetoothConnectionAndPairingManager;
import com.brirevik.spire.network.connection.DeviceWifiScanAndConnectionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ConnectionPolicyFactory implements Factory<DeviceWifiScanAndConnectionManager> {
  /**
   * Source of the BluetoothConnectionAndPairingManager given to the module on every get call.
   */
  private final Provider<BluetoothConnectionAndPairingManager> appSettingsProvider;

  public ConnectionPolicyFactory(Provider<BluetoothConnectionAndPairingManager> appSettingsProvider) {
    this.appSettingsProvider = appSettingsProvider;
  }

  public static ConnectionPolicyFactory create(Provider<BluetoothConnectionAndPairingManager> appSettingsProvider) {
    return new ConnectionPolicyFactory(appSettingsProvider);
  }

  public static DeviceWifiScanAndConnectionManager provideConnectionPolicy(
      BluetoothConnectionAndPairingManager appSettings) {
    // If the module returns null, a NullPointerException with this message is thrown instead of
    // passing null on.
    return Preconditions.checkNotNull(NetworkModule.INSTANCE.provideBluetoothConnector(appSettings), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public DeviceWifiScanAndConnectionManager get() {
    return provideConnectionPolicy(appSettingsProvider.get());
  }
}
