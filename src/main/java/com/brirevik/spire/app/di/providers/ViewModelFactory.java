/*
 * Supplies EditorStatePresenter to Dagger through AudioEngineModule.provideRemoteAudioEngineState,
 * combining a SpireSubscriptionHandler, a PlayheadAnimator, the CurrentProjectProvider, a LiveData
 * of ConnectionState and a Context. The constructor only stores the five providers. Every get
 * reads all of them and asks the module again. MixerFactory and SyncFactory both take the
 * EditorStatePresenter this factory produces.
 */
package com.brirevik.spire.app.di.providers;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.brirevik.spire.playback.EditorStatePresenter;
import com.brirevik.spire.playback.PlayheadAnimator;
import com.brirevik.spire.project.model.CurrentProjectProvider;
import com.brirevik.spire.remote.ConnectionState;
import com.brirevik.spire.remote.SpireSubscriptionHandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ViewModelFactory implements Factory<EditorStatePresenter> {
    private final Provider<SpireSubscriptionHandler> subscriptionHandlerProvider;

    private final Provider<PlayheadAnimator> animatorProvider;

    private final Provider<CurrentProjectProvider> currentProjectProvider;

    /**
     * Holds LiveData of ConnectionState, which is passed on as the object itself rather than its
     * current value, so the module receives something it can observe over time.
     */
    private final Provider<LiveData<ConnectionState>> connectionStateProvider;

    private final Provider<Context> contextProvider;

    public ViewModelFactory(Provider<SpireSubscriptionHandler> subscriptionHandlerProvider,
            Provider<PlayheadAnimator> animatorProvider,
            Provider<CurrentProjectProvider> currentProjectProvider,
            Provider<LiveData<ConnectionState>> connectionStateProvider,
            Provider<Context> contextProvider) {

        this.subscriptionHandlerProvider = subscriptionHandlerProvider;
        this.animatorProvider = animatorProvider;
        this.currentProjectProvider = currentProjectProvider;
        this.connectionStateProvider = connectionStateProvider;
        this.contextProvider = contextProvider;
    }

    @Override
    public EditorStatePresenter get() {
        // All five values are read in parameter order before the module runs; one failing provider
        // aborts the whole call.
        return provide(subscriptionHandlerProvider.get(), animatorProvider.get(), currentProjectProvider.get(), connectionStateProvider.get(), contextProvider.get());
    }

    public static ViewModelFactory create(Provider<SpireSubscriptionHandler> subscriptionHandlerProvider,
            Provider<PlayheadAnimator> animatorProvider,
            Provider<CurrentProjectProvider> currentProjectProvider,
            Provider<LiveData<ConnectionState>> connectionStateProvider,
            Provider<Context> contextProvider) {
        return new ViewModelFactory(subscriptionHandlerProvider, animatorProvider, currentProjectProvider, connectionStateProvider, contextProvider);
    }

    public static EditorStatePresenter provide(
            SpireSubscriptionHandler spireSubscriptionHandler, PlayheadAnimator playheadAnimator,
            CurrentProjectProvider currentProjectProvider,
            LiveData<ConnectionState> spireDeviceConnection, Context context) {
        // The connection LiveData is passed as spireDeviceConnection; checkNotNull then turns a
        // null module result into NullPointerException.
        return Preconditions.checkNotNull(AudioEngineModule.INSTANCE.provideRemoteAudioEngineState(spireSubscriptionHandler, playheadAnimator, currentProjectProvider, spireDeviceConnection, context), "Cannot return null from a non-@Nullable @Provides method");
    }
}
