/*
 * Supplies RecordingStateProvider to Dagger from MultitrackControls: provide calls
 * AudioEngineModule.provideAudioEngineStateView with the controls, then returns that same controls
 * object cast to RecordingStateProvider.
 */
package com.brirevik.spire.app.di.providers;

import com.brirevik.spire.playback.MultitrackControls;
import com.brirevik.spire.playback.RecordingStateProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class BindingFactory implements Factory<RecordingStateProvider> {
    private final Provider<MultitrackControls> multitrackControlsProvider;

    public BindingFactory(Provider<MultitrackControls> multitrackControlsProvider) {
        this.multitrackControlsProvider = multitrackControlsProvider;
    }

    @Override
    public RecordingStateProvider get() {
        return provide(multitrackControlsProvider.get());
    }

    public static BindingFactory create(Provider<MultitrackControls> multitrackControlsProvider) {
        return new BindingFactory(multitrackControlsProvider);
    }

    public static RecordingStateProvider provide(MultitrackControls multitrackControls) {
        AudioEngineModule.INSTANCE.provideAudioEngineStateView(multitrackControls);
        // The null check applies to the incoming controls, so a null argument throws
        // NullPointerException before the cast is reached.
        Preconditions.checkNotNull(multitrackControls, "Cannot return null from a non-@Nullable @Provides method");
        // The cast succeeds only if the runtime object implements RecordingStateProvider;
        // otherwise a ClassCastException is thrown here.
        return (RecordingStateProvider) multitrackControls;
    }
}
