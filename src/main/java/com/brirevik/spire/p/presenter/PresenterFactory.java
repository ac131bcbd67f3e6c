/*
 * Produces PinkNoiseMatchViewModel instances from five dependencies: RemoteRequests, FeatureFlags,
 * LeakCanaryConfig, FirmwareManager and NonPersistentSettings. The factory stores one Provider per
 * dependency and reads none of them until get() runs. get() resolves all five and forwards them to
 * newInstance, which calls the view model constructor directly, so each get() returns a new
 * object. The static create and newInstance methods let callers skip holding a factory instance
 * when they already have providers or concrete values.
 */
package com.brirevik.spire.p.presenter;

import com.brirevik.spire.h.leak.LeakCanaryConfig;
import com.brirevik.spire.firmware.manager.FirmwareManager;
import com.brirevik.spire.remote.RemoteRequests;
import com.brirevik.spire.remote.features.FeatureFlags;
import com.brirevik.spire.settings.NonPersistentSettings;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * A {@link Factory} to create {@link PinkNoiseMatchViewModel} object
 *
 */
public final class PresenterFactory implements Factory<PinkNoiseMatchViewModel> {
    private final Provider<RemoteRequests> remoteProvider;
    private final Provider<FeatureFlags> bridgeProvider;
    private final Provider<LeakCanaryConfig> hubProvider;
    private final Provider<FirmwareManager> trackProvider;
    private final Provider<NonPersistentSettings> appProvider;

    public PresenterFactory(Provider<RemoteRequests> remote, Provider<FeatureFlags> bridge, Provider<LeakCanaryConfig> hub, Provider<FirmwareManager> track, Provider<NonPersistentSettings> app) {
        this.remoteProvider = remote;
        this.bridgeProvider = bridge;
        this.hubProvider = hub;
        this.trackProvider = track;
        this.appProvider = app;
    }

    @Override
    public PinkNoiseMatchViewModel get() {
        // bridgeProvider yields the FeatureFlags, hubProvider the LeakCanaryConfig, trackProvider
        // the FirmwareManager and appProvider the NonPersistentSettings. The argument order
        // matches the constructor's.
        return newInstance(remoteProvider.get(), bridgeProvider.get(), hubProvider.get(), trackProvider.get(), appProvider.get());
    }

    public static PresenterFactory create(Provider<RemoteRequests> remote, Provider<FeatureFlags> bridge, Provider<LeakCanaryConfig> hub, Provider<FirmwareManager> track, Provider<NonPersistentSettings> app) {
        return new PresenterFactory(remote, bridge, hub, track, app);
    }

    /**
     * Proxies {@link PinkNoiseMatchViewModel#PinkNoiseMatchViewModel
     * PinkNoiseMatchViewModel(RemoteRequests, FeatureFlags, LeakCanaryConfig,
     * FirmwareManager, NonPersistentSettings)} to factory method.
     */
    public static PinkNoiseMatchViewModel newInstance(RemoteRequests remote, FeatureFlags bridge, LeakCanaryConfig hub, FirmwareManager track, NonPersistentSettings app) {
        return new PinkNoiseMatchViewModel(remote, bridge, hub, track, app);
    }
}
