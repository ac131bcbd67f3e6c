/*
 * Supplies MultitrackControls to Dagger by combining a MultitrackPresenter, an
 * EditorStatePresenter and a ConnectionStatus in AudioEngineModule.provideAudioEngineState. Each
 * get fetches all three afresh and calls the module again, and the result is null-checked before
 * it is returned. The presenter is the type SessionFactory produces and the editor state the type
 * ViewModelFactory produces.
 */
package com.brirevik.spire.app.di.providers;

import com.brirevik.spire.playback.EditorStatePresenter;
import com.brirevik.spire.playback.MultitrackControls;
import com.brirevik.spire.playback.MultitrackPresenter;
import com.brirevik.spire.remote.ConnectionStatus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class MixerFactory implements Factory<MultitrackControls> {
    private final Provider<MultitrackPresenter> presenterProvider;

    private final Provider<EditorStatePresenter> editorStateProvider;

    private final Provider<ConnectionStatus> connectionStatusProvider;

    public MixerFactory(Provider<MultitrackPresenter> presenterProvider,
            Provider<EditorStatePresenter> editorStateProvider,
            Provider<ConnectionStatus> connectionStatusProvider) {

        this.presenterProvider = presenterProvider;
        this.editorStateProvider = editorStateProvider;
        this.connectionStatusProvider = connectionStatusProvider;
    }

    @Override
    public MultitrackControls get() {
        // Providers are read in parameter order, presenter, then editor state, then connection
        // status; a provider that throws stops the call before the module runs.
        return provide(presenterProvider.get(), editorStateProvider.get(), connectionStatusProvider.get());
    }

    public static MixerFactory create(Provider<MultitrackPresenter> presenterProvider,
            Provider<EditorStatePresenter> editorStateProvider,
            Provider<ConnectionStatus> connectionStatusProvider) {
        return new MixerFactory(presenterProvider, editorStateProvider, connectionStatusProvider);
    }

    public static MultitrackControls provide(MultitrackPresenter multitrackPresenter,
            EditorStatePresenter editorStatePresenter, ConnectionStatus connectionStatus) {
        // A NullPointerException with this message replaces a null module result, so
        // BindingFactory and other consumers receive a real MultitrackControls.
        return Preconditions.checkNotNull(AudioEngineModule.INSTANCE.provideAudioEngineState(multitrackPresenter, editorStatePresenter, connectionStatus), "Cannot return null from a non-@Nullable @Provides method");
    }
}
