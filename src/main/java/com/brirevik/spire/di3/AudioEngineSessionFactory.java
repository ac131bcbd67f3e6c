/*
 * Builds a LocalBounceController for injection by resolving a Context, a SpireWireAudioEngine, a
 * FileSystemUtils and a CurrentProjectProvider from the four stored providers and passing them to
 * SpireModule.INSTANCE.provideWireAudioProjectControl. Callers either hold a factory made by
 * create and call get, which resolves the providers on each call, or call the static
 * provideAudioEngineSession directly with instances they already have.
 */
package com.brirevik.spire.di3;

import android.content.Context;

import com.brirevik.spire.audio.engine.nativewrapper.SpireWireAudioEngine;
import com.brirevik.spire.common.utils.FileSystemUtils;
import com.brirevik.spire.project.manager.LocalBounceController;
import com.brirevik.spire.project.model.CurrentProjectProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Factory for the LocalBounceController provided by SpireModule.
 */
public final class AudioEngineSessionFactory implements Factory<LocalBounceController> {
    private final Provider<Context> contextProvider;

    private final Provider<SpireWireAudioEngine> engineProvider;

    private final Provider<FileSystemUtils> utilsProvider;

    private final Provider<CurrentProjectProvider> modelProvider;

    public AudioEngineSessionFactory(Provider<Context> contextProvider,
            Provider<SpireWireAudioEngine> engineProvider, Provider<FileSystemUtils> utilsProvider,
            Provider<CurrentProjectProvider> modelProvider) {
        this.contextProvider = contextProvider;
        this.engineProvider = engineProvider;
        this.utilsProvider = utilsProvider;
        this.modelProvider = modelProvider;
    }

    @Override
    public LocalBounceController get() {
        // Arguments are resolved left to right, so the Context provider runs first and the model
        // provider last, and no value is cached between calls.
        return provideAudioEngineSession(contextProvider.get(), engineProvider.get(),
                utilsProvider.get(), modelProvider.get());
    }

    public static AudioEngineSessionFactory create(Provider<Context> contextProvider,
            Provider<SpireWireAudioEngine> engineProvider, Provider<FileSystemUtils> utilsProvider,
            Provider<CurrentProjectProvider> modelProvider) {
        return new AudioEngineSessionFactory(contextProvider, engineProvider, utilsProvider,
                modelProvider);
    }

    public static LocalBounceController provideAudioEngineSession(Context context,
            SpireWireAudioEngine engine, FileSystemUtils utils, CurrentProjectProvider model) {
        // A null from the module method becomes a NullPointerException carrying this message, so a
        // broken binding fails here instead of handing null to the object that depends on it.
        return Preconditions.checkNotNull(SpireModule.INSTANCE.provideWireAudioProjectControl(context, engine,
                utils, model), "Cannot return null from a non-@Nullable @Provides method");
    }
}
