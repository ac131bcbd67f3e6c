/*
 * Builds the top-level SpireRemoteConnectionHandler from objects of the types this package's other
 * factories produce: RemoteClient, the heartbeat manager, the subscription handler, the device
 * store, the connection-state cache and the feature store. App settings, device settings and
 * EncryptionUtils are added to these. Control passes from get() through provideSpireRemote to
 * SpireRemoteModule.provideSpireRemoteManager, which receives the ten values unchanged and in
 * parameter order.
 */
package com.brirevik.spire.remote.di;

import androidx.lifecycle.MutableLiveData;

import com.brirevik.spire.prefs.AppSettings;
import com.brirevik.spire.devicesettings.SpireDeviceSettings;
import com.brirevik.spire.project.nativewrapper.EncryptionUtils;
import com.brirevik.spire.remote.ConnectionState;
import com.brirevik.spire.remote.RemoteClient;
import com.brirevik.spire.remote.SpireRemoteConnectionHandler;
import com.brirevik.spire.remote.SpireRemoteHeartbeatManager;
import com.brirevik.spire.remote.SpireSubscriptionHandler;
import com.brirevik.spire.remote.capabilities.ConnectionStateCache;
import com.brirevik.spire.remote.devices.SpireDeviceStore;
import com.brirevik.spire.remote.features.FeatureStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Assembles SpireRemoteConnectionHandler from ten dependencies. The constructor, create() and provideSpireRemote
 * all take them in the same order, so adding or removing one means changing all three together.
 */
public final class RemoteClientFactory implements Factory<SpireRemoteConnectionHandler> {
  private final Provider<RemoteClient> connectionProvider;

  private final Provider<AppSettings> settingsProvider;

  private final Provider<SpireDeviceStore> preferenceStoreProvider;

  /**
   * Provides a heartbeat manager, the type ControllerFactory builds from RemoteRequests, a
   * RemoteClient and the subscription handler.
   */
  private final Provider<SpireRemoteHeartbeatManager> controllerProvider;

  /**
   * Typed as MutableLiveData<ConnectionState>, unlike the LiveData<ConnectionState> that the other factories
   * here take, except LiveDataFactory.
   */
  private final Provider<MutableLiveData<ConnectionState>> dataProvider;

  private final Provider<SpireSubscriptionHandler> serviceProvider;

  private final Provider<SpireDeviceSettings> analyticsProvider;

  private final Provider<ConnectionStateCache> sessionStateProvider;

  private final Provider<FeatureStore> actionProvider;

  private final Provider<EncryptionUtils> encryptionProvider;

  /**
   * Only stores the providers. Nothing is resolved until get(), so building the factory creates
   * none of its dependencies.
   */
  public RemoteClientFactory(Provider<RemoteClient> connectionProvider,
      Provider<AppSettings> settingsProvider, Provider<SpireDeviceStore> preferenceStoreProvider,
      Provider<SpireRemoteHeartbeatManager> controllerProvider,
      Provider<MutableLiveData<ConnectionState>> dataProvider,
      Provider<SpireSubscriptionHandler> serviceProvider,
      Provider<SpireDeviceSettings> analyticsProvider,
      Provider<ConnectionStateCache> sessionStateProvider,
      Provider<FeatureStore> actionProvider,
      Provider<EncryptionUtils> encryptionProvider) {
    this.connectionProvider = connectionProvider;
    this.settingsProvider = settingsProvider;
    this.preferenceStoreProvider = preferenceStoreProvider;
    this.controllerProvider = controllerProvider;
    // Because the mutable stream is passed in, the handler built here gets a type that can write
    // connection state, while LiveData-typed consumers can only read it.
    this.dataProvider = dataProvider;
    this.serviceProvider = serviceProvider;
    this.analyticsProvider = analyticsProvider;
    this.sessionStateProvider = sessionStateProvider;
    this.actionProvider = actionProvider;
    this.encryptionProvider = encryptionProvider;
  }

  @Override
  public SpireRemoteConnectionHandler get() {
    // Each provider is read once per call, in declaration order. Any provider that builds a fresh
    // object gives every SpireRemoteConnectionHandler its own copy.
    return provideSpireRemote(connectionProvider.get(), settingsProvider.get(), preferenceStoreProvider.get(), controllerProvider.get(), dataProvider.get(), serviceProvider.get(), analyticsProvider.get(), sessionStateProvider.get(), actionProvider.get(), encryptionProvider.get());
  }

  /**
   * Static entry point that just calls the constructor. It does no caching, so each call yields a
   * separate factory.
   */
  public static RemoteClientFactory create(Provider<RemoteClient> connectionProvider,
      Provider<AppSettings> settingsProvider, Provider<SpireDeviceStore> preferenceStoreProvider,
      Provider<SpireRemoteHeartbeatManager> controllerProvider,
      Provider<MutableLiveData<ConnectionState>> dataProvider,
      Provider<SpireSubscriptionHandler> serviceProvider,
      Provider<SpireDeviceSettings> analyticsProvider,
      Provider<ConnectionStateCache> sessionStateProvider,
      Provider<FeatureStore> actionProvider,
      Provider<EncryptionUtils> encryptionProvider) {
    return new RemoteClientFactory(connectionProvider, settingsProvider, preferenceStoreProvider, controllerProvider, dataProvider, serviceProvider, analyticsProvider, sessionStateProvider, actionProvider, encryptionProvider);
  }

  /**
   * Takes values that are already resolved, so it can build a handler without any Provider. The
   * ten arguments go to the module unchanged and in this order.
   */
  public static SpireRemoteConnectionHandler provideSpireRemote(RemoteClient connection, AppSettings settings,
      SpireDeviceStore preferenceStore, SpireRemoteHeartbeatManager controller,
      MutableLiveData<ConnectionState> data, SpireSubscriptionHandler service,
      SpireDeviceSettings analytics, ConnectionStateCache sessionState, FeatureStore action,
      EncryptionUtils encryption) {
    // A null from provideSpireRemoteManager raises a NullPointerException with this message, so
    // get() either returns a handler or throws.
    return Preconditions.checkNotNull(SpireRemoteModule.INSTANCE.provideSpireRemoteManager(connection, settings, preferenceStore, controller, data, service, analytics, sessionState, action, encryption), "Cannot return null from a non-@Nullable @Provides method");
  }
}
