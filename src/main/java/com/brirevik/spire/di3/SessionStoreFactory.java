/*
 * Creates an EditingModeController by resolving five dependencies, a RecordingStateProvider, an
 * AudioEngineControl, a CurrentProjectProvider, an AnalyticsEventFactory and an AnalyticsManager,
 * and passing them in that order to SpireModule.INSTANCE.provideAudioEngineSession. get fetches
 * them from providers on each call, while provideMixer runs the same module call on given
 * instances and rejects a null result.
 */
package com.brirevik.spire.di3;

import com.brirevik.spire.analytics.events.AnalyticsEventFactory;
import com.brirevik.spire.analytics.manager.AnalyticsManager;
import com.brirevik.spire.playback.AudioEngineControl;
import com.brirevik.spire.playback.RecordingStateProvider;
import com.brirevik.spire.project.manager.EditingModeController;
import com.brirevik.spire.project.model.CurrentProjectProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Factory for the EditingModeController provided by SpireModule.
 */
public final class SessionStoreFactory implements Factory<EditingModeController> {
    /**
     * Field names do not track the types they carry: this one holds the RecordingStateProvider
     * binding, fileProvider holds AudioEngineControl, cacheProvider holds AnalyticsEventFactory
     * and mixerProvider holds AnalyticsManager, so the type parameter is what decides what each
     * supplies.
     */
    private final Provider<RecordingStateProvider> storageProvider;

    private final Provider<AudioEngineControl> fileProvider;

    private final Provider<CurrentProjectProvider> modelProvider;

    private final Provider<AnalyticsEventFactory> cacheProvider;

    private final Provider<AnalyticsManager> mixerProvider;

    public SessionStoreFactory(Provider<RecordingStateProvider> storageProvider,
            Provider<AudioEngineControl> fileProvider,
            Provider<CurrentProjectProvider> modelProvider, Provider<AnalyticsEventFactory> cacheProvider,
            Provider<AnalyticsManager> mixerProvider) {
        this.storageProvider = storageProvider;
        this.fileProvider = fileProvider;
        this.modelProvider = modelProvider;
        this.cacheProvider = cacheProvider;
        this.mixerProvider = mixerProvider;
    }

    @Override
    public EditingModeController get() {
        // Providers are queried left to right in the module method's parameter order, and nothing
        // is cached here.
        return provideMixer(storageProvider.get(), fileProvider.get(), modelProvider.get(),
                cacheProvider.get(), mixerProvider.get());
    }

    public static SessionStoreFactory create(Provider<RecordingStateProvider> storageProvider,
            Provider<AudioEngineControl> fileProvider,
            Provider<CurrentProjectProvider> modelProvider, Provider<AnalyticsEventFactory> cacheProvider,
            Provider<AnalyticsManager> mixerProvider) {
        return new SessionStoreFactory(storageProvider, fileProvider, modelProvider, cacheProvider,
                mixerProvider);
    }

    public static EditingModeController provideMixer(RecordingStateProvider storage,
            AudioEngineControl file, CurrentProjectProvider model,
            AnalyticsEventFactory cache, AnalyticsManager mixer) {
        // The message names the rule being broken, so a stack trace from this line points at a
        // module method that returned null for a non-nullable binding.
        return Preconditions.checkNotNull(SpireModule.INSTANCE.provideAudioEngineSession(storage, file, model,
                cache, mixer), "Cannot return null from a non-@Nullable @Provides method");
    }
}
