/*
 * Supplies SpireWireEngineAdapter to Dagger by wrapping a SpireWireAudioEngine through
 * AudioEngineModule.provideLocalAudioEngineControl. Each get pulls the engine from its provider,
 * and the static provide lets a caller that already holds an engine skip the provider.
 */
package com.brirevik.spire.app.di.providers;

import com.brirevik.spire.audio.engine.nativewrapper.SpireWireAudioEngine;
import com.brirevik.spire.playback.SpireWireEngineAdapter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class EngineFactory implements Factory<SpireWireEngineAdapter> {
    private final Provider<SpireWireAudioEngine> engineProvider;

    public EngineFactory(Provider<SpireWireAudioEngine> engineProvider) {
        this.engineProvider = engineProvider;
    }

    @Override
    public SpireWireEngineAdapter get() {
        return provide(engineProvider.get());
    }

    public static EngineFactory create(Provider<SpireWireAudioEngine> engineProvider) {
        return new EngineFactory(engineProvider);
    }

    public static SpireWireEngineAdapter provide(SpireWireAudioEngine spireWireAudioEngine) {
        // A null adapter from the module throws NullPointerException with this message.
        return Preconditions.checkNotNull(AudioEngineModule.INSTANCE.provideLocalAudioEngineControl(spireWireAudioEngine), "Cannot return null from a non-@Nullable @Provides method");
    }
}
