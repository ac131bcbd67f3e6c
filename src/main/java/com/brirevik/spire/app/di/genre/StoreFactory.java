/*
 * Supplies AnalyticsEventFactory to Dagger by passing a Context, FileSystemUtils and an
 * AnalyticsManager to GenreModule.provideAnalyticsEventFactory. Each get pulls all three providers
 * afresh and asks the module again. The static create and provide let callers skip building the
 * factory or the providers.
 */
package com.brirevik.spire.app.di.genre;

import android.content.Context;

import com.brirevik.spire.analytics.di.GenreModule;
import com.brirevik.spire.analytics.manager.AnalyticsManager;
import com.brirevik.spire.analytics.events.AnalyticsEventFactory;
import com.brirevik.spire.common.utils.FileSystemUtils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class StoreFactory implements Factory<AnalyticsEventFactory> {
    private final Provider<Context> contextProvider;

    private final Provider<FileSystemUtils> fileSystemUtilsProvider;

    private final Provider<AnalyticsManager> analyticsManagerProvider;

    public StoreFactory(Provider<Context> contextProvider,
            Provider<FileSystemUtils> fileSystemUtilsProvider,
            Provider<AnalyticsManager> analyticsManagerProvider) {

        this.contextProvider = contextProvider;
        this.fileSystemUtilsProvider = fileSystemUtilsProvider;
        this.analyticsManagerProvider = analyticsManagerProvider;
    }

    @Override
    public AnalyticsEventFactory get() {
        // The AnalyticsManager comes from its own provider, so whether this event factory shares a
        // manager with other consumers depends on how that provider is scoped.
        return provide(contextProvider.get(), fileSystemUtilsProvider.get(), analyticsManagerProvider.get());
    }

    public static StoreFactory create(Provider<Context> contextProvider,
            Provider<FileSystemUtils> fileSystemUtilsProvider,
            Provider<AnalyticsManager> analyticsManagerProvider) {
        return new StoreFactory(contextProvider, fileSystemUtilsProvider, analyticsManagerProvider);
    }

    public static AnalyticsEventFactory provide(Context context,
            FileSystemUtils fileSystemUtils,
            AnalyticsManager analyticsManager) {
        // A null result from the module throws NullPointerException here rather than reaching
        // callers; a non-null result is returned unchanged.
        return Preconditions.checkNotNull(GenreModule.INSTANCE.provideAnalyticsEventFactory(
            context,
            fileSystemUtils,
            analyticsManager
        ), "Cannot return null from a non-@Nullable @Provides method");
    }
}
