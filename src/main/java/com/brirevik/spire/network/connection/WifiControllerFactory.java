/*
 * Builds a ConnectionProcessManager by calling its constructor with a WifiScanner, a
 * WifiConnectionManager, the Android WifiManager, a LiveData stream of NetworkState and a
 * NetworkStateChecker. Five providers are stored at construction, and get reads each one once per
 * call and passes the values through newInstance, so each call gets a new manager.
 */
package com.brirevik.spire.network.connection;

import android.net.wifi.WifiManager;

import androidx.lifecycle.LiveData;

import com.brirevik.spire.common.network.NetworkStateChecker;
import com.brirevik.spire.network.data.networkstate.NetworkState;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class WifiControllerFactory implements Factory<ConnectionProcessManager> {
  /**
   * Source of the WifiScanner, the first constructor argument.
   */
  private final Provider<WifiScanner> wifiScannerProvider;

  /**
   * Source of the WifiConnectionManager, the second constructor argument.
   */
  private final Provider<WifiConnectionManager> wifiConfigProvider;

  /**
   * Source of the system WifiManager, the third constructor argument.
   */
  private final Provider<WifiManager> wifiManagerProvider;

  /**
   * Source of the LiveData of NetworkState, the fourth constructor argument; whatever instance the
   * provider returns is handed over as is.
   */
  private final Provider<LiveData<NetworkState>> networkStateSnapshotProvider;

  /**
   * Source of the NetworkStateChecker, the fifth constructor argument.
   */
  private final Provider<NetworkStateChecker> networkMonitorProvider;

  public WifiControllerFactory(Provider<WifiScanner> wifiScannerProvider,
      Provider<WifiConnectionManager> wifiConfigProvider,
      Provider<WifiManager> wifiManagerProvider,
      Provider<LiveData<NetworkState>> networkStateSnapshotProvider,
      Provider<NetworkStateChecker> networkMonitorProvider) {
    this.wifiScannerProvider = wifiScannerProvider;
    this.wifiConfigProvider = wifiConfigProvider;
    this.wifiManagerProvider = wifiManagerProvider;
    this.networkStateSnapshotProvider = networkStateSnapshotProvider;
    this.networkMonitorProvider = networkMonitorProvider;
  }

  /**
   * Only stores the providers; none of them is read until get runs.
   */
  public static WifiControllerFactory create(Provider<WifiScanner> wifiScannerProvider,
      Provider<WifiConnectionManager> wifiConfigProvider,
      Provider<WifiManager> wifiManagerProvider,
      Provider<LiveData<NetworkState>> networkStateSnapshotProvider,
      Provider<NetworkStateChecker> networkMonitorProvider) {
    return new WifiControllerFactory(wifiScannerProvider, wifiConfigProvider, wifiManagerProvider, networkStateSnapshotProvider, networkMonitorProvider);
  }

  public static ConnectionProcessManager newInstance(WifiScanner wifiScanner,
      WifiConnectionManager wifiConfig, WifiManager wifiManager,
      LiveData<NetworkState> networkStateSnapshot, NetworkStateChecker networkMonitor) {
    return new ConnectionProcessManager(wifiScanner, wifiConfig, wifiManager, networkStateSnapshot, networkMonitor);
  }

  @Override
  public ConnectionProcessManager get() {
    return newInstance(wifiScannerProvider.get(), wifiConfigProvider.get(), wifiManagerProvider.get(), networkStateSnapshotProvider.get(), networkMonitorProvider.get());
  }
}
