/*
 * Supplies MultitrackPresenter to Dagger through AudioEngineModule.provideLocalAudioEngineState,
 * which receives a PlayheadAnimator, the CurrentProjectProvider, the native SpireWireAudioEngine
 * and a Context. Each get fetches all four afresh and calls the module again. StateFactory
 * produces PlayheadAnimator values, building a new one through the module on each call.
 */
package com.brirevik.spire.app.di.providers;

import android.content.Context;

import com.brirevik.spire.audio.engine.nativewrapper.SpireWireAudioEngine;
import com.brirevik.spire.playback.MultitrackPresenter;
import com.brirevik.spire.playback.PlayheadAnimator;
import com.brirevik.spire.project.model.CurrentProjectProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SessionFactory implements Factory<MultitrackPresenter> {
    private final Provider<PlayheadAnimator> animatorProvider;

    private final Provider<CurrentProjectProvider> currentProjectProvider;

    private final Provider<SpireWireAudioEngine> engineProvider;

    private final Provider<Context> contextProvider;

    public SessionFactory(Provider<PlayheadAnimator> animatorProvider,
            Provider<CurrentProjectProvider> currentProjectProvider,
            Provider<SpireWireAudioEngine> engineProvider, Provider<Context> contextProvider) {

        this.animatorProvider = animatorProvider;
        this.currentProjectProvider = currentProjectProvider;
        this.engineProvider = engineProvider;
        this.contextProvider = contextProvider;
    }

    @Override
    public MultitrackPresenter get() {
        // Fetch order follows the parameters, animator, project, engine, then context; a failing
        // provider aborts the call before later ones are read.
        return provide(animatorProvider.get(), currentProjectProvider.get(), engineProvider.get(), contextProvider.get());
    }

    public static SessionFactory create(Provider<PlayheadAnimator> animatorProvider,
            Provider<CurrentProjectProvider> currentProjectProvider,
            Provider<SpireWireAudioEngine> engineProvider, Provider<Context> contextProvider) {
        return new SessionFactory(animatorProvider, currentProjectProvider, engineProvider, contextProvider);
    }

    public static MultitrackPresenter provide(PlayheadAnimator playheadAnimator,
            CurrentProjectProvider currentProjectProvider,
            SpireWireAudioEngine spireWireAudioEngine, Context context) {
        // checkNotNull rejects a null module result, so MixerFactory and other consumers never
        // receive a null presenter from this factory.
        return Preconditions.checkNotNull(AudioEngineModule.INSTANCE.provideLocalAudioEngineState(playheadAnimator, currentProjectProvider, spireWireAudioEngine, context), "Cannot return null from a non-@Nullable @Provides method");
    }
}
