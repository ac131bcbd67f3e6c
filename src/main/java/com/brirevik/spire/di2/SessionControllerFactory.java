/*
 * Assembles a PairingAndConnectionManager from eleven collaborators: the remote service manager,
 * app settings, device store, a live registration state, subscription and connection handlers,
 * connection status, remote requests, analytics, the Bluetooth pairing workflow controller and the
 * Bluetooth connection and pairing manager. Each is held as a Provider, and get pulls one value
 * from every provider and forwards them in a fixed order to ServiceModule's
 * provideSpireRemoteDeviceController, returning its result only if it is not null. The pairing
 * workflow controller parameter is the type ConnectionServiceFactory produces, and the same
 * BluetoothConnectionAndPairingManager type feeds both that factory and this one.
 */
package com.brirevik.spire.di2;

import androidx.lifecycle.LiveData;

import com.brirevik.spire.o.cache.RegistrationManager;
import com.brirevik.spire.analytics.manager.AnalyticsManager;
import com.brirevik.spire.ble.scan.BluetoothConnectionAndPairingManager;
import com.brirevik.spire.prefs.AppSettings;
import com.brirevik.spire.connection.manager.BluetoothPairingWorkflowController;
import com.brirevik.spire.connection.manager.PairingAndConnectionManager;
import com.brirevik.spire.remote.ConnectionStatus;
import com.brirevik.spire.remote.RemoteRequests;
import com.brirevik.spire.remote.SpireRemoteConnectionHandler;
import com.brirevik.spire.remote.SpireRemoteServiceManager;
import com.brirevik.spire.remote.SpireSubscriptionHandler;
import com.brirevik.spire.remote.devices.SpireDeviceStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SessionControllerFactory implements Factory<PairingAndConnectionManager> {
  private final Provider<SpireRemoteServiceManager> remoteRepositoryProvider;

  private final Provider<AppSettings> settingsProvider;

  private final Provider<SpireDeviceStore> remoteClientProvider;

  /**
   * The provider yields the LiveData holder itself, not its current value, so the built manager
   * receives an observable registration state rather than a snapshot.
   */
  private final Provider<LiveData<RegistrationManager.State>> networkStateProvider;

  private final Provider<SpireSubscriptionHandler> remoteStatusProvider;

  private final Provider<ConnectionStatus> remoteConnectionProvider;

  private final Provider<SpireRemoteConnectionHandler> remoteDeviceProvider;

  private final Provider<RemoteRequests> remoteCallbacksProvider;

  private final Provider<AnalyticsManager> connectionSettingsProvider;

  private final Provider<BluetoothPairingWorkflowController> connectionServiceProvider;

  private final Provider<BluetoothConnectionAndPairingManager> networkInfoProvider;

  /**
   * The constructor only stores the providers; none is called until get runs, and none is checked
   * for null here.
   */
  public SessionControllerFactory(Provider<SpireRemoteServiceManager> remoteRepositoryProvider,
      Provider<AppSettings> settingsProvider,
      Provider<SpireDeviceStore> remoteClientProvider,
      Provider<LiveData<RegistrationManager.State>> networkStateProvider,
      Provider<SpireSubscriptionHandler> remoteStatusProvider,
      Provider<ConnectionStatus> remoteConnectionProvider,
      Provider<SpireRemoteConnectionHandler> remoteDeviceProvider,
      Provider<RemoteRequests> remoteCallbacksProvider,
      Provider<AnalyticsManager> connectionSettingsProvider,
      Provider<BluetoothPairingWorkflowController> connectionServiceProvider,
      Provider<BluetoothConnectionAndPairingManager> networkInfoProvider) {
    this.remoteRepositoryProvider = remoteRepositoryProvider;
    this.settingsProvider = settingsProvider;
    this.remoteClientProvider = remoteClientProvider;
    this.networkStateProvider = networkStateProvider;
    this.remoteStatusProvider = remoteStatusProvider;
    this.remoteConnectionProvider = remoteConnectionProvider;
    this.remoteDeviceProvider = remoteDeviceProvider;
    this.remoteCallbacksProvider = remoteCallbacksProvider;
    this.connectionSettingsProvider = connectionSettingsProvider;
    this.connectionServiceProvider = connectionServiceProvider;
    this.networkInfoProvider = networkInfoProvider;
  }

  @Override
  public PairingAndConnectionManager get() {
    // Each of the eleven providers is called once per get, in the same order as newInstance's
    // parameters; a change to one list must be mirrored in the other.
    return newInstance(remoteRepositoryProvider.get(), settingsProvider.get(), remoteClientProvider.get(), networkStateProvider.get(), remoteStatusProvider.get(), remoteConnectionProvider.get(), remoteDeviceProvider.get(), remoteCallbacksProvider.get(), connectionSettingsProvider.get(), connectionServiceProvider.get(), networkInfoProvider.get());
  }

  public static SessionControllerFactory create(
      Provider<SpireRemoteServiceManager> remoteRepositoryProvider,
      Provider<AppSettings> settingsProvider,
      Provider<SpireDeviceStore> remoteClientProvider,
      Provider<LiveData<RegistrationManager.State>> networkStateProvider,
      Provider<SpireSubscriptionHandler> remoteStatusProvider,
      Provider<ConnectionStatus> remoteConnectionProvider,
      Provider<SpireRemoteConnectionHandler> remoteDeviceProvider,
      Provider<RemoteRequests> remoteCallbacksProvider,
      Provider<AnalyticsManager> connectionSettingsProvider,
      Provider<BluetoothPairingWorkflowController> connectionServiceProvider,
      Provider<BluetoothConnectionAndPairingManager> networkInfoProvider) {
    // Static counterpart of the constructor, taking the same eleven providers in the same order.
    return new SessionControllerFactory(remoteRepositoryProvider, settingsProvider, remoteClientProvider, networkStateProvider, remoteStatusProvider, remoteConnectionProvider, remoteDeviceProvider, remoteCallbacksProvider, connectionSettingsProvider, connectionServiceProvider, networkInfoProvider);
  }

  /**
   * Usable without providers when the caller already holds all eleven objects; it builds nothing
   * itself and leaves construction entirely to the module method.
   */
  public static PairingAndConnectionManager newInstance(
      SpireRemoteServiceManager remoteRepository, AppSettings settings,
      SpireDeviceStore remoteClient,
      LiveData<RegistrationManager.State> networkState,
      SpireSubscriptionHandler remoteStatus,
      ConnectionStatus remoteConnection,
      SpireRemoteConnectionHandler remoteDevice,
      RemoteRequests remoteCallbacks,
      AnalyticsManager connectionSettings,
      BluetoothPairingWorkflowController connectionService,
      BluetoothConnectionAndPairingManager networkInfo) {
    // If the module method returns null, checkNotNull throws a NullPointerException with this
    // message, so callers never receive a null manager.
    return Preconditions.checkNotNull(ServiceModule.INSTANCE.provideSpireRemoteDeviceController(remoteRepository, settings, remoteClient, networkState, remoteStatus, remoteConnection, remoteDevice, remoteCallbacks, connectionSettings, connectionService, networkInfo), "Cannot return null from a non-@Nullable @Provides method");
  }
}
