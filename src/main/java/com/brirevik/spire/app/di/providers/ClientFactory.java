/*
 * Supplies TransportRemote to Dagger by handing a RemoteRequests to
 * AudioEngineModule.provideRemoteEngineCommands; every get fetches RemoteRequests again and calls
 * the module anew.
 */
package com.brirevik.spire.app.di.providers;

import com.brirevik.spire.playback.TransportRemote;
import com.brirevik.spire.remote.RemoteRequests;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ClientFactory implements Factory<TransportRemote> {
    private final Provider<RemoteRequests> remoteRequestsProvider;

    public ClientFactory(Provider<RemoteRequests> remoteRequestsProvider) {
        this.remoteRequestsProvider = remoteRequestsProvider;
    }

    @Override
    public TransportRemote get() {
        return provide(remoteRequestsProvider.get());
    }

    public static ClientFactory create(Provider<RemoteRequests> remoteRequestsProvider) {
        return new ClientFactory(remoteRequestsProvider);
    }

    public static TransportRemote provide(RemoteRequests remoteRequests) {
        // A null from the module becomes a NullPointerException here, so TransportRemote values
        // injected through this factory are never null.
        return Preconditions.checkNotNull(AudioEngineModule.INSTANCE.provideRemoteEngineCommands(remoteRequests), "Cannot return null from a non-@Nullable @Provides method");
    }
}
