/*
 * Supplies AnalyticsManager instances to Dagger by reading seven providers and handing their
 * values to GenreModule.provideAnalyticsManager. The constructor only stores the providers and
 * fetches nothing. Each get fetches every dependency again and asks the module for a manager, so
 * any sharing of managers depends on the providers passed in. create mirrors the constructor, and
 * the static provide mirrors the module call, for callers that already hold providers or plain
 * values.
 */
package com.brirevik.spire.app.di.genre;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.brirevik.spire.analytics.di.GenreModule;
import com.brirevik.spire.analytics.manager.AnalyticsManager;
import com.brirevik.spire.analytics.prefs.AnalyticsSettings;
import com.brirevik.spire.network.data.networkstate.NetworkState;
import com.brirevik.spire.project.model.CurrentProjectProvider;
import com.brirevik.spire.remote.ConnectionStatus;
import com.brirevik.spire.remote.SpireSubscriptionHandler;
import com.brirevik.spire.remote.devices.SpireDeviceStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AnalyticsFactory implements Factory<AnalyticsManager> {
    private final Provider<Context> contextProvider;

    private final Provider<AnalyticsSettings> settingsProvider;

    private final Provider<SpireDeviceStore> deviceStoreProvider;

    /**
     * Network state is carried as LiveData and passed through without being observed here, so the
     * manager receives the LiveData object itself rather than a snapshot of its current value.
     */
    private final Provider<LiveData<NetworkState>> networkStateProvider;

    private final Provider<ConnectionStatus> connectionStatusProvider;

    private final Provider<SpireSubscriptionHandler> subscriptionHandlerProvider;

    private final Provider<CurrentProjectProvider> projectProvider;

    public AnalyticsFactory(Provider<Context> contextProvider, Provider<AnalyticsSettings> settingsProvider,
            Provider<SpireDeviceStore> deviceStoreProvider,
            Provider<LiveData<NetworkState>> networkStateProvider,
            Provider<ConnectionStatus> connectionStatusProvider,
            Provider<SpireSubscriptionHandler> subscriptionHandlerProvider,
            Provider<CurrentProjectProvider> projectProvider) {

        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
        this.deviceStoreProvider = deviceStoreProvider;
        this.networkStateProvider = networkStateProvider;
        this.connectionStatusProvider = connectionStatusProvider;
        this.subscriptionHandlerProvider = subscriptionHandlerProvider;
        this.projectProvider = projectProvider;
    }

    @Override
    public AnalyticsManager get() {
        // Arguments are fetched left to right in the module method's parameter order; a provider
        // that throws stops the call before the module runs and before later providers are read.
        return provide(contextProvider.get(), settingsProvider.get(), deviceStoreProvider.get(), networkStateProvider.get(), connectionStatusProvider.get(), subscriptionHandlerProvider.get(), projectProvider.get());
    }

    public static AnalyticsFactory create(Provider<Context> contextProvider,
            Provider<AnalyticsSettings> settingsProvider,
            Provider<SpireDeviceStore> deviceStoreProvider,
            Provider<LiveData<NetworkState>> networkStateProvider,
            Provider<ConnectionStatus> connectionStatusProvider,
            Provider<SpireSubscriptionHandler> subscriptionHandlerProvider,
            Provider<CurrentProjectProvider> projectProvider) {
        return new AnalyticsFactory(contextProvider, settingsProvider, deviceStoreProvider, networkStateProvider, connectionStatusProvider, subscriptionHandlerProvider, projectProvider);
    }

    public static AnalyticsManager provide(Context context, AnalyticsSettings analyticsSettings,
            SpireDeviceStore spireDeviceStore,
            LiveData<NetworkState> networkState,
            ConnectionStatus connectionStatus,
            SpireSubscriptionHandler subscriptionHandler,
            CurrentProjectProvider currentProjectProvider) {
        // checkNotNull turns a null return from the module into a NullPointerException carrying
        // this message, so every consumer of AnalyticsManager injected through this factory
        // receives a non-null value.
        return Preconditions.checkNotNull(GenreModule.INSTANCE.provideAnalyticsManager(
            context,
            analyticsSettings,
            spireDeviceStore,
            networkState,
            connectionStatus,
            subscriptionHandler,
            currentProjectProvider
        ), "Cannot return null from a non-@Nullable @Provides method");
    }
}
