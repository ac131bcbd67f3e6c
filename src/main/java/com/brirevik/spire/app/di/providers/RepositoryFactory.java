/*
 * Supplies AudioEngineControl to Dagger by giving AudioEngineModule.provideAudioEngineControl a
 * local SpireWireEngineAdapter, a RemoteAudioEngineControl and the ConnectionStatus. Each get
 * fetches all three providers again before calling the module. The adapter is the type
 * EngineFactory produces and the remote control the type SyncFactory produces.
 */
package com.brirevik.spire.app.di.providers;

import com.brirevik.spire.playback.AudioEngineControl;
import com.brirevik.spire.playback.RemoteAudioEngineControl;
import com.brirevik.spire.playback.SpireWireEngineAdapter;
import com.brirevik.spire.remote.ConnectionStatus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class RepositoryFactory implements Factory<AudioEngineControl> {
    private final Provider<SpireWireEngineAdapter> engineAdapterProvider;

    private final Provider<RemoteAudioEngineControl> remoteControlProvider;

    private final Provider<ConnectionStatus> connectionStatusProvider;

    public RepositoryFactory(Provider<SpireWireEngineAdapter> engineAdapterProvider,
            Provider<RemoteAudioEngineControl> remoteControlProvider,
            Provider<ConnectionStatus> connectionStatusProvider) {

        this.engineAdapterProvider = engineAdapterProvider;
        this.remoteControlProvider = remoteControlProvider;
        this.connectionStatusProvider = connectionStatusProvider;
    }

    @Override
    public AudioEngineControl get() {
        // All three values are fetched eagerly on each call; nothing here defers building either
        // control until the connection status is known.
        return provide(engineAdapterProvider.get(), remoteControlProvider.get(), connectionStatusProvider.get());
    }

    public static RepositoryFactory create(Provider<SpireWireEngineAdapter> engineAdapterProvider,
            Provider<RemoteAudioEngineControl> remoteControlProvider,
            Provider<ConnectionStatus> connectionStatusProvider) {
        return new RepositoryFactory(engineAdapterProvider, remoteControlProvider, connectionStatusProvider);
    }

    public static AudioEngineControl provide(SpireWireEngineAdapter spireWireEngineAdapter,
            RemoteAudioEngineControl remoteAudioEngineControl, ConnectionStatus connectionStatus) {
        // A null from the module throws NullPointerException with this message; otherwise the
        // control is returned unchanged.
        return Preconditions.checkNotNull(AudioEngineModule.INSTANCE.provideAudioEngineControl(spireWireEngineAdapter, remoteAudioEngineControl, connectionStatus), "Cannot return null from a non-@Nullable @Provides method");
    }
}
