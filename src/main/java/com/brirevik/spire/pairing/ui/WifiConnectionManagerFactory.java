/*
 * Builds ConnectViewModel instances from twelve dependencies, among them the Application, the
 * system WifiManager, a PairingAndConnectionManager, a LocationSettingsChecker, a network
 * connector, binder and DNS service discovery handler, a firmware manager, debug settings and a
 * live network state. Each dependency arrives as a Provider stored at construction; get draws one
 * value from every provider and passes them directly to the ConnectViewModel constructor, so each
 * call yields a new view model. The PairingAndConnectionManager and LocationSettingsChecker
 * parameters are the types that SessionControllerFactory and ContextBoundFactory produce.
 */
package com.brirevik.spire.pairing.ui;

import android.app.Application;
import android.net.wifi.WifiManager;

import androidx.lifecycle.LiveData;

import com.brirevik.spire.prefs.AppSettings;
import com.brirevik.spire.devicesettings.DebugSettings;
import com.brirevik.spire.firmware.manager.FirmwareManager;
import com.brirevik.spire.network.data.networkstate.NetworkState;
import com.brirevik.spire.connection.manager.LocationSettingsChecker;
import com.brirevik.spire.connection.manager.PairingAndConnectionManager;
import com.brirevik.spire.remote.devices.SpireDeviceStore;
import com.brirevik.spire.network.connection.DnsServiceDiscoveryHandler;
import com.brirevik.spire.network.connection.NetworkBinder;
import com.brirevik.spire.network.connection.NetworkConnector;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WifiConnectionManagerFactory implements
    Factory<ConnectViewModel> {
  /**
   * An Application context lives as long as the process, unlike an Activity context, so the view
   * model can hold it past any single screen.
   */
  private final Provider<Application> applicationProvider;

  private final Provider<NetworkConnector> locationPermissionProvider;

  private final Provider<AppSettings> settingsProvider;

  private final Provider<FirmwareManager> locationTrackerProvider;

  /**
   * Supplies the PairingAndConnectionManager that SessionControllerFactory builds from the remote
   * and Bluetooth collaborators.
   */
  private final Provider<PairingAndConnectionManager> connectionServiceProvider;

  private final Provider<SpireDeviceStore> remoteClientProvider;

  /**
   * The provider yields the LiveData holder itself, so the view model can observe network state
   * changes rather than receive one fixed value.
   */
  private final Provider<LiveData<NetworkState>> networkStateProvider;

  /**
   * Android's WifiManager system service, handed through unchanged.
   */
  private final Provider<WifiManager> wifiManagerProvider;

  private final Provider<LocationSettingsChecker> wifiStateProvider;

  private final Provider<DebugSettings> wifiAnalyticsProvider;

  private final Provider<DnsServiceDiscoveryHandler> permissionRequesterProvider;

  private final Provider<NetworkBinder> permissionCheckProvider;

  /**
   * The constructor only records the twelve providers; none is invoked until get, and none is
   * checked for null.
   */
  public WifiConnectionManagerFactory(Provider<Application> applicationProvider,
      Provider<NetworkConnector> locationPermissionProvider,
      Provider<AppSettings> settingsProvider,
      Provider<FirmwareManager> locationTrackerProvider,
      Provider<PairingAndConnectionManager> connectionServiceProvider,
      Provider<SpireDeviceStore> remoteClientProvider,
      Provider<LiveData<NetworkState>> networkStateProvider,
      Provider<WifiManager> wifiManagerProvider,
      Provider<LocationSettingsChecker> wifiStateProvider,
      Provider<DebugSettings> wifiAnalyticsProvider,
      Provider<DnsServiceDiscoveryHandler> permissionRequesterProvider,
      Provider<NetworkBinder> permissionCheckProvider) {
    this.applicationProvider = applicationProvider;
    this.locationPermissionProvider = locationPermissionProvider;
    this.settingsProvider = settingsProvider;
    this.locationTrackerProvider = locationTrackerProvider;
    this.connectionServiceProvider = connectionServiceProvider;
    this.remoteClientProvider = remoteClientProvider;
    this.networkStateProvider = networkStateProvider;
    this.wifiManagerProvider = wifiManagerProvider;
    this.wifiStateProvider = wifiStateProvider;
    this.wifiAnalyticsProvider = wifiAnalyticsProvider;
    this.permissionRequesterProvider = permissionRequesterProvider;
    this.permissionCheckProvider = permissionCheckProvider;
  }

  @Override
  public ConnectViewModel get() {
    // Each provider is called once per get, in the order of newInstance's parameters, so a
    // provider that builds fresh objects gives each view model its own instances.
    return newInstance(applicationProvider.get(), locationPermissionProvider.get(), settingsProvider.get(), locationTrackerProvider.get(), connectionServiceProvider.get(), remoteClientProvider.get(), networkStateProvider.get(), wifiManagerProvider.get(), wifiStateProvider.get(), wifiAnalyticsProvider.get(), permissionRequesterProvider.get(), permissionCheckProvider.get());
  }

  public static WifiConnectionManagerFactory create(
      Provider<Application> applicationProvider,
      Provider<NetworkConnector> locationPermissionProvider,
      Provider<AppSettings> settingsProvider,
      Provider<FirmwareManager> locationTrackerProvider,
      Provider<PairingAndConnectionManager> connectionServiceProvider,
      Provider<SpireDeviceStore> remoteClientProvider,
      Provider<LiveData<NetworkState>> networkStateProvider,
      Provider<WifiManager> wifiManagerProvider,
      Provider<LocationSettingsChecker> wifiStateProvider,
      Provider<DebugSettings> wifiAnalyticsProvider,
      Provider<DnsServiceDiscoveryHandler> permissionRequesterProvider,
      Provider<NetworkBinder> permissionCheckProvider) {
    // Static counterpart of the constructor, taking the same twelve providers in the same order.
    return new WifiConnectionManagerFactory(applicationProvider, locationPermissionProvider, settingsProvider, locationTrackerProvider, connectionServiceProvider, remoteClientProvider, networkStateProvider, wifiManagerProvider, wifiStateProvider, wifiAnalyticsProvider, permissionRequesterProvider, permissionCheckProvider);
  }

  /**
   * Lets a caller that already holds all twelve objects build the view model directly, without
   * going through providers.
   */
  public static ConnectViewModel newInstance(Application application,
      NetworkConnector locationPermission, AppSettings settings,
      FirmwareManager locationTracker,
      PairingAndConnectionManager connectionService, SpireDeviceStore remoteClient,
      LiveData<NetworkState> networkState, WifiManager wifiManager,
      LocationSettingsChecker wifiState, DebugSettings wifiAnalytics,
      DnsServiceDiscoveryHandler permissionRequester, NetworkBinder permissionCheck) {
    // Unlike SessionControllerFactory, no null check wraps this result, since a constructor call
    // cannot yield null.
    return new ConnectViewModel(application, locationPermission, settings, locationTracker, connectionService, remoteClient, networkState, wifiManager, wifiState, wifiAnalytics, permissionRequester, permissionCheck);
  }
}
