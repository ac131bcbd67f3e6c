/*
 * Assembles a ProjectNotesRepository from a local notes store, a remote notes store and a
 * ConnectionStatus. The Providers are only saved when the factory is built. Each get() resolves
 * them in the order local store, remote store, then connection status, and constructs a new
 * repository through newInstance.
 */
package com.brirevik.spire.project.repository;

import com.brirevik.spire.remote.ConnectionStatus;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ServiceBundleFactory implements Factory<ProjectNotesRepository> {
    private final Provider<LocalProjectNotesStore> serviceProvider;
    /**
     * sessionProvider supplies the RemoteProjectNotesStore and serviceProvider the
     * LocalProjectNotesStore, so go by type, not name.
     */
    private final Provider<RemoteProjectNotesStore> sessionProvider;
    private final Provider<ConnectionStatus> remoteProvider;

    public ServiceBundleFactory(Provider<LocalProjectNotesStore> provider, Provider<RemoteProjectNotesStore> provider2, Provider<ConnectionStatus> provider3) {
        this.serviceProvider = provider;
        this.sessionProvider = provider2;
        this.remoteProvider = provider3;
    }

    public static ServiceBundleFactory create(Provider<LocalProjectNotesStore> provider, Provider<RemoteProjectNotesStore> provider2, Provider<ConnectionStatus> provider3) {
        return new ServiceBundleFactory(provider, provider2, provider3);
    }

    public static ProjectNotesRepository newInstance(LocalProjectNotesStore localProjectNotesStore, RemoteProjectNotesStore remoteProjectNotesStore, ConnectionStatus connectionStatus) {
        return new ProjectNotesRepository(localProjectNotesStore, remoteProjectNotesStore, connectionStatus);
    }

    @Override // javax.inject.Provider
    public ProjectNotesRepository get() {
        // If resolving either store throws, ConnectionStatus is never requested, because the
        // arguments are evaluated left to right.
        return newInstance(this.serviceProvider.get(), this.sessionProvider.get(), this.remoteProvider.get());
    }
}
