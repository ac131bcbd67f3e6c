/*
 * Builds a ProjectRepository from a ConnectionStatus, a LocalProjectStore and a
 * RemoteProjectStore. The three Providers are stored at construction. Each get() resolves them in
 * that order and passes them to the ProjectRepository constructor, producing a new repository per
 * call.
 */
package com.brirevik.spire.project.repository;

import com.brirevik.spire.remote.ConnectionStatus;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class RemoteBoundFactory implements Factory<ProjectRepository> {
    private final Provider<ConnectionStatus> remoteProvider;
    /**
     * endpointProvider supplies the LocalProjectStore and clockProvider the RemoteProjectStore, so
     * go by the generic type rather than the name.
     */
    private final Provider<LocalProjectStore> endpointProvider;
    private final Provider<RemoteProjectStore> clockProvider;

    public RemoteBoundFactory(Provider<ConnectionStatus> provider, Provider<LocalProjectStore> provider2, Provider<RemoteProjectStore> provider3) {
        this.remoteProvider = provider;
        this.endpointProvider = provider2;
        this.clockProvider = provider3;
    }

    public static RemoteBoundFactory create(Provider<ConnectionStatus> provider, Provider<LocalProjectStore> provider2, Provider<RemoteProjectStore> provider3) {
        return new RemoteBoundFactory(provider, provider2, provider3);
    }

    public static ProjectRepository newInstance(ConnectionStatus connectionStatus, LocalProjectStore localProjectStore, RemoteProjectStore remoteProjectStore) {
        return new ProjectRepository(connectionStatus, localProjectStore, remoteProjectStore);
    }

    @Override // javax.inject.Provider
    public ProjectRepository get() {
        // If the ConnectionStatus Provider throws, neither store is requested, because the
        // arguments are evaluated left to right.
        return newInstance(this.remoteProvider.get(), this.endpointProvider.get(), this.clockProvider.get());
    }
}
