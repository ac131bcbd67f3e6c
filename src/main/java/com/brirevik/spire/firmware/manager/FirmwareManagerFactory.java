/*
 * Builds a FirmwareManager by calling its constructor with eleven dependencies, each fetched from
 * its own provider on every get(). Unlike the factories in the di package, there is no
 * FirmwareModule call and no null check, because a constructor expression never yields null.
 * Several inputs are the same types that ApiServiceFactory, PresetStoreFactory,
 * DeviceSessionFactory and DeviceInfoFactory produce. The manager is in turn a dependency of the
 * three view model factories.
 */
package com.brirevik.spire.firmware.manager;

import android.content.Context;

import com.brirevik.spire.firmware.api.FirmwareApi;
import com.brirevik.spire.firmware.repository.FirmwareMetadataRepository;
import com.brirevik.spire.firmware.repository.SecretFirmwareTestingArea;
import com.brirevik.spire.remote.AudioFileLoader;
import com.brirevik.spire.remote.RemoteRequests;
import com.brirevik.spire.remote.SpireRemoteServiceManager;
import com.brirevik.spire.remote.SpireSubscriptionHandler;
import com.brirevik.spire.remote.devices.SpireDeviceStore;
import com.brirevik.spire.settings.NonPersistentSettingsHolder;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FirmwareManagerFactory implements Factory<FirmwareManager> {

    private final Provider<Context> contextProvider;
    private final Provider<FirmwareApi> firmwareServiceProvider;
    private final Provider<FirmwareMetadataRepository> preferencesProvider;
    private final Provider<RemoteRequests> remoteConnectionProvider;
    /**
     * Field names do not follow the provided types, so go by the generic type: for example,
     * remoteConfigProvider supplies the AudioFileLoader and remoteEventBusProvider the
     * SpireRemoteServiceManager.
     */
    private final Provider<AudioFileLoader> remoteConfigProvider;
    private final Provider<SpireSubscriptionHandler> remoteTransportProvider;
    private final Provider<SpireRemoteServiceManager> remoteEventBusProvider;
    /**
     * Supplies the FirmwareDownloadJob, the type DeviceSessionFactory builds.
     */
    private final Provider<FirmwareDownloadJob> repositoryProvider;
    private final Provider<SpireDeviceStore> remoteStateProvider;
    private final Provider<SecretFirmwareTestingArea> storeProvider;
    private final Provider<NonPersistentSettingsHolder> settingsProvider;

    /**
     * Only stores the eleven providers; nothing is resolved until get(), so building this factory
     * creates no dependency.
     */
    public FirmwareManagerFactory(Provider<Context> contextProvider,
                                  Provider<FirmwareApi> firmwareServiceProvider,
                                  Provider<FirmwareMetadataRepository> preferencesProvider,
                                  Provider<RemoteRequests> remoteConnectionProvider,
                                  Provider<AudioFileLoader> remoteConfigProvider,
                                  Provider<SpireSubscriptionHandler> remoteTransportProvider,
                                  Provider<SpireRemoteServiceManager> remoteEventBusProvider,
                                  Provider<FirmwareDownloadJob> repositoryProvider,
                                  Provider<SpireDeviceStore> remoteStateProvider,
                                  Provider<SecretFirmwareTestingArea> storeProvider,
                                  Provider<NonPersistentSettingsHolder> settingsProvider) {
        this.contextProvider = contextProvider;
        this.firmwareServiceProvider = firmwareServiceProvider;
        this.preferencesProvider = preferencesProvider;
        this.remoteConnectionProvider = remoteConnectionProvider;
        this.remoteConfigProvider = remoteConfigProvider;
        this.remoteTransportProvider = remoteTransportProvider;
        this.remoteEventBusProvider = remoteEventBusProvider;
        this.repositoryProvider = repositoryProvider;
        this.remoteStateProvider = remoteStateProvider;
        this.storeProvider = storeProvider;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public FirmwareManager get() {
        // Providers are queried left to right, context first and settings last. If one throws, the
        // later ones are never asked and no manager is built. Each get() asks every provider
        // again, so whether dependencies are shared between managers depends on how those
        // providers are scoped.
        return provideFirmwareController(contextProvider.get(), firmwareServiceProvider.get(), preferencesProvider.get(), remoteConnectionProvider.get(), remoteConfigProvider.get(), remoteTransportProvider.get(), remoteEventBusProvider.get(), repositoryProvider.get(), remoteStateProvider.get(), storeProvider.get(), settingsProvider.get());
    }

    /**
     * Returns a new factory each call. The argument order here must match the constructor's, since
     * both pass the providers positionally.
     */
    public static FirmwareManagerFactory create(Provider<Context> contextProvider, Provider<FirmwareApi> firmwareServiceProvider, Provider<FirmwareMetadataRepository> preferencesProvider, Provider<RemoteRequests> remoteConnectionProvider, Provider<AudioFileLoader> remoteConfigProvider, Provider<SpireSubscriptionHandler> remoteTransportProvider, Provider<SpireRemoteServiceManager> remoteEventBusProvider, Provider<FirmwareDownloadJob> repositoryProvider, Provider<SpireDeviceStore> remoteStateProvider, Provider<SecretFirmwareTestingArea> storeProvider, Provider<NonPersistentSettingsHolder> settingsProvider) {
        return new FirmwareManagerFactory(contextProvider, firmwareServiceProvider, preferencesProvider, remoteConnectionProvider, remoteConfigProvider, remoteTransportProvider, remoteEventBusProvider, repositoryProvider, remoteStateProvider, storeProvider, settingsProvider);
    }

    /**
     * Static construction path without a factory; the arguments go straight into the
     * FirmwareManager constructor in the same positional order, with no null checks on any of
     * them.
     */
    public static FirmwareManager provideFirmwareController(Context context,
                                                            FirmwareApi firmwareService,
                                                            FirmwareMetadataRepository preferences,
                                                            RemoteRequests remoteConnection,
                                                            AudioFileLoader remoteConfig,
                                                            SpireSubscriptionHandler remoteTransport,
                                                            SpireRemoteServiceManager remoteEventBus,
                                                            FirmwareDownloadJob repository,
                                                            SpireDeviceStore remoteState,
                                                            SecretFirmwareTestingArea store,
                                                            NonPersistentSettingsHolder settings) {
        // The eleven arguments are passed in declared order. Any change to FirmwareManager's
        // constructor signature must be mirrored here, in create() and in get().
        return new FirmwareManager(context, firmwareService, preferences, remoteConnection, remoteConfig, remoteTransport, remoteEventBus, repository, remoteState, store, settings);
    }

}
