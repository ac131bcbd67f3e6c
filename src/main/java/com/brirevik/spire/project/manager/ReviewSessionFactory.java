/*
 * Creates a ProjectNotesController from a ProjectNotesRepository, a CurrentProjectProvider, a
 * ConnectionStatus, a RemoteRequests and an AnalyticsManager. get resolves these through the
 * stored providers and passes them to provideReviewSession, which calls the ProjectNotesController
 * constructor itself instead of going through SpireModule, so each get yields a fresh controller.
 */
package com.brirevik.spire.project.manager;

import com.brirevik.spire.analytics.manager.AnalyticsManager;
import com.brirevik.spire.project.model.CurrentProjectProvider;
import com.brirevik.spire.project.repository.ProjectNotesRepository;
import com.brirevik.spire.remote.ConnectionStatus;
import com.brirevik.spire.remote.RemoteRequests;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Factory that constructs a ProjectNotesController from its dependencies.
 */
public final class ReviewSessionFactory implements Factory<ProjectNotesController> {
    /**
     * Holds the ProjectNotesRepository binding despite the sessionProvider name, and it feeds the
     * first constructor argument.
     */
    private final Provider<ProjectNotesRepository> sessionProvider;

    private final Provider<CurrentProjectProvider> modelProvider;

    private final Provider<ConnectionStatus> remoteStoreProvider;

    private final Provider<RemoteRequests> remoteProvider;

    private final Provider<AnalyticsManager> mixerProvider;

    public ReviewSessionFactory(Provider<ProjectNotesRepository> sessionProvider,
            Provider<CurrentProjectProvider> modelProvider,
            Provider<ConnectionStatus> remoteStoreProvider, Provider<RemoteRequests> remoteProvider,
            Provider<AnalyticsManager> mixerProvider) {
        this.sessionProvider = sessionProvider;
        this.modelProvider = modelProvider;
        this.remoteStoreProvider = remoteStoreProvider;
        this.remoteProvider = remoteProvider;
        this.mixerProvider = mixerProvider;
    }

    @Override
    public ProjectNotesController get() {
        // Providers are asked in the same order as the constructor parameters, and nothing is held
        // between calls.
        return provideReviewSession(sessionProvider.get(), modelProvider.get(),
                remoteStoreProvider.get(), remoteProvider.get(), mixerProvider.get());
    }

    public static ReviewSessionFactory create(Provider<ProjectNotesRepository> sessionProvider,
            Provider<CurrentProjectProvider> modelProvider,
            Provider<ConnectionStatus> remoteStoreProvider, Provider<RemoteRequests> remoteProvider,
            Provider<AnalyticsManager> mixerProvider) {
        // The five provider types are distinct, so reordering these arguments fails to compile
        // instead of mixing up bindings.
        return new ReviewSessionFactory(sessionProvider, modelProvider, remoteStoreProvider,
                remoteProvider, mixerProvider);
    }

    public static ProjectNotesController provideReviewSession(ProjectNotesRepository session,
            CurrentProjectProvider model, ConnectionStatus remoteStore,
            RemoteRequests remote, AnalyticsManager mixer) {
        // No checkNotNull wraps this because a constructor call never produces null, and the
        // arguments themselves are forwarded without any null checks.
        return new ProjectNotesController(session, model, remoteStore, remote, mixer);
    }
}
