/*
 * Supplies RemoteAudioEngineControl to Dagger by handing RemoteRequests, a ProjectEditor, a
 * TransportControl and an EditorStatePresenter to
 * AudioEngineModule.provideRemoteAudioEngineControl. Each get fetches all four again, asks the
 * module for a new control, then null-checks it. The EditorStatePresenter is the type
 * ViewModelFactory produces, and the resulting control is the remote input that RepositoryFactory
 * takes.
 */
package com.brirevik.spire.app.di.providers;

import com.brirevik.spire.playback.EditorStatePresenter;
import com.brirevik.spire.playback.RemoteAudioEngineControl;
import com.brirevik.spire.playback.TransportControl;
import com.brirevik.spire.project.manager.ProjectEditor;
import com.brirevik.spire.remote.RemoteRequests;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SyncFactory implements Factory<RemoteAudioEngineControl> {
    private final Provider<RemoteRequests> remoteRequestsProvider;

    private final Provider<ProjectEditor> projectEditorProvider;

    /**
     * Named stateObservableProvider but typed as a Provider of TransportControl; its value reaches
     * the module as the stateObservable argument.
     */
    private final Provider<TransportControl> stateObservableProvider;

    private final Provider<EditorStatePresenter> editorStateProvider;

    public SyncFactory(Provider<RemoteRequests> remoteRequestsProvider,
            Provider<ProjectEditor> projectEditorProvider, Provider<TransportControl> stateObservableProvider,
            Provider<EditorStatePresenter> editorStateProvider) {

        this.remoteRequestsProvider = remoteRequestsProvider;
        this.projectEditorProvider = projectEditorProvider;
        this.stateObservableProvider = stateObservableProvider;
        this.editorStateProvider = editorStateProvider;
    }

    @Override
    public RemoteAudioEngineControl get() {
        // Providers are read in parameter order, so a provider that throws leaves the later ones
        // unread and the module uncalled.
        return provide(remoteRequestsProvider.get(), projectEditorProvider.get(), stateObservableProvider.get(), editorStateProvider.get());
    }

    public static SyncFactory create(Provider<RemoteRequests> remoteRequestsProvider,
            Provider<ProjectEditor> projectEditorProvider, Provider<TransportControl> stateObservableProvider,
            Provider<EditorStatePresenter> editorStateProvider) {
        return new SyncFactory(remoteRequestsProvider, projectEditorProvider, stateObservableProvider, editorStateProvider);
    }

    public static RemoteAudioEngineControl provide(RemoteRequests remoteRequests,
            ProjectEditor projectEditor, TransportControl stateObservable,
            EditorStatePresenter editorStatePresenter) {
        // A null module result throws NullPointerException with this message instead of reaching
        // injection sites.
        return Preconditions.checkNotNull(AudioEngineModule.INSTANCE.provideRemoteAudioEngineControl(remoteRequests, projectEditor, stateObservable, editorStatePresenter), "Cannot return null from a non-@Nullable @Provides method");
    }
}
