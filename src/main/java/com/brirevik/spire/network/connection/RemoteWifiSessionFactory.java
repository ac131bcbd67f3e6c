/*
 * Builds an InternetConnectionProcessManager by passing six values straight to its constructor:
 * the Application, a NetworkConnector, AppSettings, the Android WifiManager, a
 * SpireRemoteConnectionHandler and LocationEvents. The providers are captured once at
 * construction, and each get call reads all six in that order and calls newInstance. Every call
 * therefore constructs a new manager from whatever the providers return at that moment.
 */
package com.brirevik.spire.network.connection;

import android.app.Application;
import android.net.wifi.WifiManager;

import com.brirevik.spire.connection.manager.LocationEvents;
import com.brirevik.spire.prefs.AppSettings;
import com.brirevik.spire.remote.SpireRemoteConnectionHandler;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class RemoteWifiSessionFactory implements Factory<InternetConnectionProcessManager> {
  /**
   * Source of the Application, the first constructor argument.
   */
  private final Provider<Application> applicationProvider;

  /**
   * Source of the NetworkConnector, the second constructor argument.
   */
  private final Provider<NetworkConnector> remoteSettingsProvider;

  /**
   * Source of the AppSettings, the third constructor argument.
   */
  private final Provider<AppSettings> remoteConfigProvider;

  /**
   * Source of the system WifiManager, the fourth constructor argument.
   */
  private final Provider<WifiManager> wifiManagerProvider;

  /**
   * Source of the SpireRemoteConnectionHandler, the fifth constructor argument.
   */
  private final Provider<SpireRemoteConnectionHandler> remoteClientProvider;

  /**
   * Source of the LocationEvents, the sixth constructor argument.
   */
  private final Provider<LocationEvents> remoteSessionStoreProvider;

  public RemoteWifiSessionFactory(Provider<Application> applicationProvider,
      Provider<NetworkConnector> remoteSettingsProvider,
      Provider<AppSettings> remoteConfigProvider,
      Provider<WifiManager> wifiManagerProvider,
      Provider<SpireRemoteConnectionHandler> remoteClientProvider,
      Provider<LocationEvents> remoteSessionStoreProvider) {
    this.applicationProvider = applicationProvider;
    this.remoteSettingsProvider = remoteSettingsProvider;
    this.remoteConfigProvider = remoteConfigProvider;
    this.wifiManagerProvider = wifiManagerProvider;
    this.remoteClientProvider = remoteClientProvider;
    this.remoteSessionStoreProvider = remoteSessionStoreProvider;
  }

  /**
   * Only forwards to the constructor; no provider is read until get is called.
   */
  public static RemoteWifiSessionFactory create(Provider<Application> applicationProvider,
      Provider<NetworkConnector> remoteSettingsProvider,
      Provider<AppSettings> remoteConfigProvider,
      Provider<WifiManager> wifiManagerProvider,
      Provider<SpireRemoteConnectionHandler> remoteClientProvider,
      Provider<LocationEvents> remoteSessionStoreProvider) {
    return new RemoteWifiSessionFactory(applicationProvider, remoteSettingsProvider, remoteConfigProvider, wifiManagerProvider, remoteClientProvider, remoteSessionStoreProvider);
  }

  /**
   * Static path for callers that already hold all six values; the parameter order must match the
   * constructor's.
   */
  public static InternetConnectionProcessManager newInstance(Application application,
      NetworkConnector remoteSettings, AppSettings remoteConfig, WifiManager wifiManager,
      SpireRemoteConnectionHandler remoteClient, LocationEvents remoteSessionStore) {
    return new InternetConnectionProcessManager(application, remoteSettings, remoteConfig, wifiManager, remoteClient, remoteSessionStore);
  }

  @Override
  public InternetConnectionProcessManager get() {
    return newInstance(applicationProvider.get(), remoteSettingsProvider.get(), remoteConfigProvider.get(), wifiManagerProvider.get(), remoteClientProvider.get(), remoteSessionStoreProvider.get());
  }
}
